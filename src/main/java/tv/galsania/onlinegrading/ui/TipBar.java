/*
 * Shows a message in a TextView that slides down from above its own height. With autoHide, a
 * TipHideTask posted on the label slides it back up after 6000 ms. One instance exists per
 * context. setLabel must be called first; until then every method does nothing.
 */
package tv.galsania.onlinegrading.ui;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class TipBar {
    private Runnable hideTask = new TipHideTask(this);
    TextView label;

    public void setLabel(TextView label) {
        this.label = label;
    }

    public void cancelHide() {
        if (label != null)
            label.removeCallbacks(hideTask);
    }

    public void showResource(int resId) {
        if(label != null)
            show(label.getResources().getString(resId));
    }

    public void show(CharSequence text) {
        showText(text, true);
    }

    public void showText(CharSequence text, boolean autoHide) {
        if(label != null) {
            label.setText(text);
            label.setVisibility(View.VISIBLE);
            // Removing the pending hide and cancelling the running animation makes a repeated show
            // restart both the animation and the 6-second timer.
            label.removeCallbacks(hideTask);
            ViewCompat.animate(label).cancel();
            // The label starts one measured height above its place; before the first layout that
            // height is 0, so there is no slide.
            ViewCompat.setTranslationY(label, -label.getMeasuredHeight());
            ViewCompat.animate(label).translationY(0F).start();
            if (autoHide)
                label.postDelayed(hideTask, 6000);
        }
    }

    public void hide() {
        if(label != null) {
            label.removeCallbacks(hideTask);
            ViewCompat.animate(label).cancel();
            // Only moves the label out of view; its visibility stays VISIBLE.
            ViewCompat.animate(label).translationY(-label.getMeasuredHeight()).start();
        }
    }

}
