package tv.galsania.onlinegrading.ui;

import android.support.v4.view.aw;
import android.view.View;
import android.widget.TextView;

import roboguice.inject.ContextSingleton;

/**
 * RoboGuice gives one instance per Context. Every method does nothing until setLabel has been
 * called.
 */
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
            // Clearing the pending hide first leaves at most one queued, so a new tip always gets
            // the full 6000 ms.
            label.removeCallbacks(hideTask);
            aw.y(label).d();
            // getMeasuredHeight is 0 before the label has been measured.
            aw.b(label, (float) -label.getMeasuredHeight());
            aw.y(label).d(0F).e();
            if (autoHide)
                label.postDelayed(hideTask, 6000);
        }
    }

    public void hide() {
        if(label != null) {
            label.removeCallbacks(hideTask);
            aw.y(label).d();
            aw.y(label).d(-label.getMeasuredHeight()).e();
        }
    }

}
