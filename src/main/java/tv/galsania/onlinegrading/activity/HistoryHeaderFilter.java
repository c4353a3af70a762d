package tv.galsania.onlinegrading.activity;

import android.view.View;

import tv.galsania.onlinegrading.widget.DividerItemDecoration;

/**
 * History-list divider rule: no trailing divider where the layout manager's getItemViewType(child) returns 0.
 */
class HistoryHeaderFilter extends DividerItemDecoration.DividerProvider {

    final HistoryActivity activity;

    HistoryHeaderFilter(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean hasTrailingDivider(View child) {
        return activity.listView.getLayoutManager().getItemViewType(child) != 0;
    }

}
