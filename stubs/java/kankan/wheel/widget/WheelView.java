// Stand-in for android-wheel's kankan.wheel.widget.WheelView (not served): a vertical list whose selected row is
// highlighted in the middle; a tap selects a row, a scroll selects the row that stops at the middle. Each change of the
// current item is reported to the scrolling listeners as a started/finished pair.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends ListView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final int rowHeight;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean scrolling;

    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = viewAdapter.getItem(position, convertView, parent);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
            view.setBackgroundColor(position == currentItem ? 0x3300AAFF : 0);
            return view;
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setClipToPadding(false);
        setDivider(null);
        setAdapter(rows);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, rows.getCount() - 1));
        rows.notifyDataSetChanged();
        setSelectionFromTop(currentItem, 0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the rows is clamped to the nearest row here, whereas android-wheel's
     * non-cyclic WheelView ignores such an index; android-wheel also reports a change made by this
     * call without animation to its changing listeners, not to the scrolling listeners used below.
     */
    public void setCurrentItem(int index) {
        index = Math.max(0, Math.min(index, rows.getCount() - 1));
        if (index == currentItem) {
            return;
        }
        currentItem = index;
        rows.notifyDataSetChanged();
        setSelectionFromTop(index, 0);
        notifyListeners(false);
        notifyListeners(true);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyListeners(boolean finished) {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            if (finished) {
                listener.onScrollingFinished(this);
            } else {
                listener.onScrollingStarted(this);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // lets the first and last rows reach the middle
        int padding = Math.max(0, (h - rowHeight) / 2);
        setPadding(0, padding, 0, padding);
        // after the layout that takes the new padding, so the selected row lands in the middle
        post(new Runnable() {
            @Override
            public void run() {
                setSelectionFromTop(currentItem, 0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setCurrentItem(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                notifyListeners(false);
            }
            return;
        }
        if (!scrolling) {
            return;
        }
        scrolling = false;
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() > middle) {
                currentItem = getFirstVisiblePosition() + i;
            }
        }
        rows.notifyDataSetChanged();
        setSelectionFromTop(currentItem, 0);
        notifyListeners(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
