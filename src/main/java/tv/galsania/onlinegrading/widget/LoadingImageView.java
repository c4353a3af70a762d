/*
 * Loading indicator image whose show() waits SHOW_DELAY_MS before appearing and whose hide() keeps
 * it on screen for at least MIN_VISIBLE_MS once shown, so a short load never flashes it. The four
 * package-private fields are state shared with LoadingImageShowTask and LoadingImageHideTask,
 * which update them when their posted runs fire. An Animatable drawable is started and stopped in
 * step with visibility and window attachment.
 */
package tv.galsania.onlinegrading.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 确保dialog显示足够长的时间不会一闪而过
 */
public class LoadingImageView extends ImageView {


    private static final int SHOW_DELAY_MS = 500; // Amount of time to wait before showing the progress bar
    private static final int MIN_VISIBLE_MS = 500; // Minimum amount of time the progress bar will be visible once shown

    /**
     * -1 before the delayed show fires and after a hide completes; hide() treats -1 as nothing
     * shown.
     */
    long shownAtMillis =-1; // Time when the view was last shown, -1 if not shown
    boolean hidePending = false; // Whether there is a hide() pending
    boolean showPending = false; // Whether there is a show() pending
    boolean hideRequested = false; // Used to cancel a pending show.

    private final Runnable hideTask = new LoadingImageHideTask(this);
    private final Runnable showTask = new LoadingImageShowTask(this);


    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cancelPending();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.stop();
        }
        super.onDetachedFromWindow();
        cancelPending();
    }

    private void cancelPending() {
        removeCallbacks(hideTask);
        removeCallbacks(showTask);
    }

    /**
     * Hides now or after the rest of the minimum window. Example: shown at 1000 ms and hidden at
     * 1200 ms gives diff 200, so hideTask runs 300 ms later; if never shown, the view goes
     * straight to GONE.
     */
    public void hide() {
        hideRequested = true;
        removeCallbacks(showTask);
        showPending = false;

        long diff = System.currentTimeMillis() - shownAtMillis;
        if (diff < MIN_VISIBLE_MS && shownAtMillis != -1) { // The progress spinner has not been shown long enough, schedule a hide()
            if (!hidePending) {
                postDelayed(hideTask, MIN_VISIBLE_MS - diff);
                hidePending = true;
            }
        } else {
            setVisibility(View.GONE); // The progress spinner is shown, simply hide it
        }
    }

    /**
     * Resetting shownAtMillis and cancelling a posted hide restarts the cycle; repeated calls
     * while a show is pending keep the original delay.
     */
    public void show() {
        shownAtMillis = -1;
        hideRequested = false;
        removeCallbacks(hideTask);
        hidePending = false;

        if (!showPending) {
            postDelayed(showTask, SHOW_DELAY_MS);
            showPending = true;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change acts, so repeated calls do not restart the animation.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                stopAnimation();
            } else {
                startAnimation();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    private void startAnimation() {
        // No animation starts while the view itself is hidden, for example when attached while
        // GONE.
        if (getVisibility() != VISIBLE) return;
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.start();
        }
    }

    private void stopAnimation() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.stop();
        }
    }
}
