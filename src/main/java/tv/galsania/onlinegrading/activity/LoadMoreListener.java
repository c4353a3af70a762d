/*
 * When the last list item becomes visible, this requests more data only if the struct reports
 * isNew and not isEnd. It then notifies the adapter immediately.
 */
package tv.galsania.onlinegrading.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final BaseListActivity activity;

    LoadMoreListener(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.getDataStruct().isNew() && !activity.getDataStruct().isEnd()) {
            activity.getDataStruct().request();
            activity.adapter.notifyDataSetChanged();
        }
    }

}
