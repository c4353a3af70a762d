/*
 * A Runnable that TipBar posts to hide its label. It cancels any running animation on the owner's
 * label and slides it up by its measured height, the same motion as TipBar.hide.
 */
package tv.galsania.onlinegrading.ui;

import android.support.v4.view.ViewCompat;

class TipHideTask implements Runnable {
    final TipBar owner;
    TipHideTask(TipBar tipBar) {
        this.owner = tipBar;
    }

    @Override
    public void run() {
        if(owner.label != null) {
            ViewCompat.animate(owner.label).cancel();
            ViewCompat.animate(owner.label).translationY(-owner.label.getMeasuredHeight()).start();
        }
    }

}
