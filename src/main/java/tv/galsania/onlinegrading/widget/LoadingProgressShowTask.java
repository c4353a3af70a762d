/*
 * Delayed show for LoadingProgress: clears the pending flag and, unless a hide was requested
 * meanwhile, records the shown time and fades the view to full opacity.
 */
package tv.galsania.onlinegrading.widget;

import android.support.v4.view.ViewCompat;

class LoadingProgressShowTask implements Runnable {
    final LoadingProgress mLoadingProgress;

    LoadingProgressShowTask(LoadingProgress loadingProgress) {
        this.mLoadingProgress = loadingProgress;
    }

    @Override
    public void run() {
        mLoadingProgress.showPending = false;
        if (!mLoadingProgress.hideRequested) {
            mLoadingProgress.shownAtMillis = System.currentTimeMillis();
            ViewCompat.animate(mLoadingProgress)
                    .alpha(1f).start();
        }
    }
}
