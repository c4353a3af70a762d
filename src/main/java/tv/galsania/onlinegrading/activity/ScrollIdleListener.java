package tv.galsania.onlinegrading.activity;

import android.support.v7.widget.RecyclerView;

/**
 * Applies an update that refreshData deferred. When the scroll state becomes 0 with pendingLoad
 * set, calls adapter.notifyDataSetChanged() once and clears the flag.
 */
class ScrollIdleListener extends RecyclerView.OnScrollListener {

    final BaseListActivity activity;

    ScrollIdleListener(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && activity.pendingLoad) {
            activity.adapter.notifyDataSetChanged();
            activity.pendingLoad = false;
        }
    }

}
