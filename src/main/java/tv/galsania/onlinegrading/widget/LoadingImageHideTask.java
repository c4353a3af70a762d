/*
 * Delayed hide posted by LoadingImageView.hide; clears the pending flag and the shown time so the
 * next hide acts at once.
 */
package tv.galsania.onlinegrading.widget;

import android.view.View;

class LoadingImageHideTask implements Runnable {
    final LoadingImageView mLoadingImageView;

    LoadingImageHideTask(LoadingImageView loadingImageView) {
        this.mLoadingImageView = loadingImageView;
    }

    @Override
    public void run() {
        mLoadingImageView.hidePending = false;
        mLoadingImageView.shownAtMillis = -1;
        mLoadingImageView.setVisibility(View.GONE);
    }
}
