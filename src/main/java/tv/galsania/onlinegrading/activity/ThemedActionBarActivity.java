/*
 * Base activity that, whenever a layout is set, applies the requested orientation, replaces the
 * action bar title with a centred custom TextView, and tints the status bar. setTitleText and
 * setTitleRes write into that custom view, so they need setContentView to have run with an action
 * bar present. Up/home finishes the activity.
 */
package tv.galsania.onlinegrading.activity;

import android.content.pm.ActivityInfo;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import roboguice.activity.RoboActionBarActivity;

import jalrovio.util.StatusBarHelper;
import tv.galsania.onlinegrading.R;

public class ThemedActionBarActivity extends RoboActionBarActivity {

    private TextView titleView;
    private StatusBarHelper statusBarTinter;

    @Override
    public void setContentView(int layoutResID) {

        // Applied before the layout is inflated; subclasses choose the value by overriding
        // getScreenOrientation.
        int orientation = getScreenOrientation();

        // 0 leaves the requested orientation untouched
        if (orientation != 0) {

            setRequestedOrientation(orientation);
        }

        super.setContentView(layoutResID);

        final ActionBar actionBar = getSupportActionBar();

        // Without a support action bar, titleView stays null and the title setters cannot be used.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            this.titleView = (TextView) view.findViewById(R.id.actionbar_title);
            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clears only the horizontal gravity bits and sets CENTER_HORIZONTAL, keeping any
            // vertical bits.
            layoutParams.gravity = (layoutParams.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
            getSupportActionBar().setCustomView(view, layoutParams);
        }

        // Created after super.setContentView so applyStatusBarTint finds a tinter; a new one is
        // made on each setContentView call.
        this.statusBarTinter = new StatusBarHelper(this);
        applyStatusBarTint();
    }

    int getScreenOrientation() {
        // Default is portrait; subclasses override this to change it.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }


    public void applyStatusBarTint() {
        // Tints blue unless the window is fullscreen, in which case the helper resets the status
        // bar.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            this.statusBarTinter.setStatusBarColor(getResources().getColor(R.color.blue));
        } else {
            this.statusBarTinter.resetStatusBar();
        }
    }

    protected void setTitleText(final String titleString) {
        this.titleView.setText(titleString);
    }

    protected void setTitleRes(final int resId) {
        this.titleView.setText(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
