/*
 * Base screen for a pull-to-refresh list backed by a ListStruct: subclasses supply the struct and
 * the adapter, and this class wires up the RecyclerView, the dividers and the load-more and scroll
 * listeners. It registers itself as the struct's result listener in onCreate and unregisters in
 * onDestroy. Every result is routed through refreshData, which chooses between showing the empty
 * state, notifying the adapter now, deferring the notification until scrolling stops, or issuing a
 * request.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.widget.DividerItemDecoration;

@ContentView(R.layout.activity_list)
public abstract class BaseListActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    static final int MODE_NORMAL = 0;
    static final int MODE_REFRESH = 1;
    static final int MODE_LOAD_MORE = 2;

    @InjectView(R.id.list)
    PullToRefreshRecyclerView refreshList;

    @InjectView(R.id.empty)
    TextView emptyView;

    /**
     * Created by createAdapter in initList; LoadMoreListener and ScrollIdleListener also notify it
     * directly.
     */
    RecyclerView.Adapter adapter;

    /**
     * Set when data arrives mid-scroll. ScrollIdleListener calls adapter.notifyDataSetChanged() once scrolling
     * reaches state 0, then clears the flag.
     */
    boolean pendingLoad;

    private RecyclerView.OnScrollListener scrollListener = new ScrollIdleListener(this);

    private PullToRefreshBase.OnLastItemVisibleListener loadMoreListener = new LoadMoreListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initList calls createAdapter and getDataStruct, so both must already work while this
        // onCreate runs, before a subclass's own onCreate body continues.
        initList();

        // Registered after initList; from here on each struct result reaches onResult and from
        // there refreshData.
        getDataStruct().addOnResultListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the struct stops calling back into this activity; this
        // needs getDataStruct to return the same struct it returned in onCreate.
        getDataStruct().removeOnResultListener(this);
        super.onDestroy();
    }

    protected void initList() {

        adapter = createAdapter();
        // Tells the RecyclerView that adapter changes do not change its own size.
        refreshList.getRefreshableView().setHasFixedSize(true);
        refreshList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        refreshList.getRefreshableView().setAdapter(adapter);
        refreshList.setOnScrollListener(scrollListener);
        refreshList.setOnLastItemVisibleListener(loadMoreListener);

        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            refreshList.getRefreshableView().addItemDecoration(decoration);
        }

        // Initial pass: for a lazy struct that is not yet new this issues the first request.
        refreshData(null);
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        // ListHeaderFilter decides per child whether this divider is drawn after it.
        DividerItemDecoration decoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.line_solid), 1);
        decoration.setProvider(new ListHeaderFilter(this));
        return decoration;
    }

    /**
     * Struct new with zero items: onEmptyData. New with items while scrolling: adapter.notifyDataSetChanged() is
     * deferred. Lazy: request() is issued. Every other path ends with onDataLoaded then
     * adapter.notifyDataSetChanged().
     */
    protected void refreshData(final String message) {
        if (getDataStruct().isNew()) {
            if (getDataStruct().getCurrentTotalCount() == 0) {
                onEmptyData();
                adapter.notifyDataSetChanged();
                return;
            } else {
                // defer the adapter update until scrolling has stopped
                if (refreshList.getRefreshableView().getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    pendingLoad = true;
                    // onDataLoaded still runs now; only adapter.notifyDataSetChanged() waits for the scroll to stop.
                    onDataLoaded();
                    return;
                }
            }
        } else if (getDataStruct().isLazy()) {
            // A result delivered to onResult re-enters refreshData.
            getDataStruct().request();
        }

        // Reached by any struct that is not new, lazy or not, and by a new struct with items while
        // the list is idle.
        onDataLoaded();
        adapter.notifyDataSetChanged();
    }

    protected void onEmptyData() {

    }

    protected void onDataLoaded() {

    }

    @Override
    public void onResult(BaseStruct targetStruct, BaseStruct.ResultCode resultCode, String errorMsg) {
        // errorMsg becomes refreshData's message; resultCode is not consulted here.
        refreshData(errorMsg);
    }

    abstract ListStruct getDataStruct();

    abstract RecyclerView.Adapter createAdapter();
}
