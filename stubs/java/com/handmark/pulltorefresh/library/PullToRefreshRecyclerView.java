// Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.PullToRefreshRecyclerView (not
// served): a frame holding a RecyclerView that reports when its last item comes into view. No pull gesture.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener;
    private boolean lastItemVisible;
    private int lastItemCount;

    private final Runnable notifyLastItemVisible = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Only while the last item is still the one in view: the data may have changed since.
            if (lastItemVisibleListener != null && lastItemVisible && adapter != null
                    && adapter.getItemCount() == lastItemCount) {
                lastItemVisibleListener.onLastItemVisible();
            }
        }
    };

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLastItem();
            }
        });
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = listener;
        if (listener != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkLastItem();
    }

    /**
     * Fires when the last adapter item comes into view, or is in view after the item count
     * changed. The listener runs after the current layout or scroll pass.
     */
    private void checkLastItem() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        boolean visible = false;
        for (int i = 0; i < recyclerView.getChildCount() && count > 0; i++) {
            View child = recyclerView.getChildAt(i);
            if (recyclerView.getChildAdapterPosition(child) == count - 1
                    && child.getBottom() > 0 && child.getTop() < recyclerView.getHeight()) {
                visible = true;
            }
        }
        if (visible && (!lastItemVisible || count != lastItemCount)) {
            removeCallbacks(notifyLastItemVisible);
            post(notifyLastItemVisible);
        }
        lastItemVisible = visible;
        lastItemCount = count;
    }
}
