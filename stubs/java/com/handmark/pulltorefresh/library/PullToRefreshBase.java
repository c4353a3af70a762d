// Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.PullToRefreshBase (not served):
// only the listener type the app implements.
package com.handmark.pulltorefresh.library;

public class PullToRefreshBase {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
