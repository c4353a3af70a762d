/*
 * Base activity that configures the support action bar, tints the status bar, and slides a
 * registered set of views in or out together. Subclasses register views with addAnimatedView, each
 * flagged to exit upward or downward. toggleViews flips one shared visibility flag and animates
 * every registered view to match. setContentView creates the status bar tinter, so
 * applyStatusBarTint works only after a layout has been set.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import roboguice.activity.RoboActionBarActivity;

import jalrovio.util.StatusBarHelper;
import tv.galsania.onlinegrading.R;

public abstract class AnimatedToolbarActivity extends RoboActionBarActivity {

    private final static String TAG = AnimatedToolbarActivity.class.getName();
    private final static int ANIMATION_DURATION = 300;
    /**
     * 250 ms, derived as 300 - 50.
     */
    private final static int ANIMATION_DURATION_SHORT = ANIMATION_DURATION - 50;

    private Toolbar toolbar;

    /**
     * Maps each registered view to its exit direction: true slides it up by its own height, false
     * slides it down.
     */
    private HashMap<View, Boolean> animatedViews = new HashMap<>();

    /**
     * Starts true, for views that are shown when the screen opens; toggleViews inverts it before
     * animating.
     */
    private boolean viewsVisible = true;
    private StatusBarHelper statusBarTinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int contentView) {
        super.setContentView(contentView);
        setupToolbar(getToolbar());
        this.statusBarTinter = new StatusBarHelper(this);
        // The tinter is built only here, after the layout exists, so applyStatusBarTint needs
        // setContentView to have run first.
        applyStatusBarTint();
    }

    public void applyStatusBarTint() {
        // Without FLAG_FULLSCREEN the status bar is tinted blue; in fullscreen the helper resets
        // it instead.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            this.statusBarTinter.setStatusBarColor(getResources().getColor(R.color.blue));
        } else {
            this.statusBarTinter.resetStatusBar();
        }
    }


    protected void setupToolbar(final Toolbar toolbar) {
        // Shows the up arrow and hides the built-in title; the home press itself is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home item simply finishes this activity rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    protected void addAnimatedView(View v, boolean up) {
        // A view that is already registered keeps its first direction, and null is ignored.
        if (v != null && !animatedViews.containsKey(v))
            animatedViews.put(v, up);
    }

    protected void removeAnimatedView(View v) {
        if (v != null && animatedViews.containsKey(v))
            animatedViews.remove(v);
    }

    public void toggleViews() {
        viewsVisible = !viewsVisible;
        animateViews(viewsVisible);
    }

    public boolean isViewsVisible() {
        return viewsVisible;
    }

    protected void animateViews(boolean show) {
        Iterator<Map.Entry<View, Boolean>> it = animatedViews.entrySet().iterator();
        View v;
        boolean up;
        while (it.hasNext()) {
            Map.Entry<View, Boolean> pairs = it.next();

            v = pairs.getKey();
            up = pairs.getValue();

            if (show) {
                ViewCompat.animate(v).translationY(0.0F).alpha(1.0F).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator());
            } else {
                // Hiding moves the view by its current height, e.g. a 120 px bar with up=true goes
                // to translationY -120 and fades to alpha 0; a view of height 0 only fades.
                // Showing returns translation to 0 and alpha to 1, both over 300 ms with
                // deceleration.
                ViewCompat.animate(v).translationY(up ? -v.getHeight() : v.getHeight()).alpha(0.0F).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator());
            }
        }
    }

}
