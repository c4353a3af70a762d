/*
 * Delayed show posted by LoadingImageView.show.
 */
package tv.galsania.onlinegrading.widget;

import android.view.View;

class LoadingImageShowTask implements Runnable {
    final LoadingImageView mLoadingImageView;

    LoadingImageShowTask(LoadingImageView loadingImageView) {
        this.mLoadingImageView = loadingImageView;
    }

    @Override
    public void run() {
        mLoadingImageView.showPending = false;
        // A hide() during the delay sets hideRequested, so the view never appears; otherwise the
        // shown time opens the minimum visible window.
        if (!mLoadingImageView.hideRequested) {
            mLoadingImageView.shownAtMillis = System.currentTimeMillis();
            mLoadingImageView.setVisibility(View.VISIBLE);
        }
    }
}
