/*
 * Applies the divider rule to BaseListActivity's list, read from the pull-to-refresh view's
 * RecyclerView. The cast requires that list's layout manager to be a LinearLayoutManager, which
 * initList installs.
 */
package tv.galsania.onlinegrading.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import tv.galsania.onlinegrading.widget.DividerItemDecoration;

/**
 * Gives each child a trailing divider unless the layout manager's getItemViewType(child) returns 0.
 */
class ListHeaderFilter extends DividerItemDecoration.DividerProvider {

    final BaseListActivity activity;

    ListHeaderFilter(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean hasTrailingDivider(View child) {
        return ((LinearLayoutManager) activity.refreshList.getRefreshableView().getLayoutManager()).getItemViewType(child) != 0;
    }

}
