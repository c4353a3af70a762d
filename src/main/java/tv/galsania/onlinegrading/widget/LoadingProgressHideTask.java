/*
 * Delayed hide for LoadingProgress: clears its pending flag and shown time, then fades it to
 * transparent without changing its visibility.
 */
package tv.galsania.onlinegrading.widget;

import android.support.v4.view.ViewCompat;

class LoadingProgressHideTask implements Runnable {
    final LoadingProgress mLoadingProgress;

    LoadingProgressHideTask(LoadingProgress loadingProgress) {
        this.mLoadingProgress = loadingProgress;
    }

    @Override
    public void run() {
        mLoadingProgress.hidePending = false;
        mLoadingProgress.shownAtMillis = -1;
        ViewCompat.animate(mLoadingProgress).alpha(0f).start();
    }
}
