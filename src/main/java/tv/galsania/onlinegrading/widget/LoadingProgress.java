package tv.galsania.onlinegrading.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.galsania.onlinegrading.R;

/**
 * Styled progress bar
 */
public class LoadingProgress extends FrameLayout {


    private static final int SHOW_DELAY_MS = 500; // Amount of time to wait before showing the progress bar
    private static final int MIN_VISIBLE_MS = 500; // Minimum amount of time the progress bar will be visible once shown

    /**
     * These fields are package-private so LoadingProgressShowTask and LoadingProgressHideTask can
     * update them.
     */
    long shownAtMillis =-1; // Time when the view was last shown, -1 if not shown
    boolean hidePending = false; // Whether there is a hide() pending
    boolean showPending = false; // Whether there is a show() pending
    boolean hideRequested = false; // Used to cancel a pending show.

    private final Runnable hideTask = new LoadingProgressHideTask(this);
    private final Runnable showTask = new LoadingProgressShowTask(this);

    public LoadingProgress(Context context) {
        this(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates loading_progress with this frame as parent, so the layout's views become its
        // children.
        inflate(context, R.layout.loading_progress, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts at 0f; show() passes 1f to the same call before making the view visible.
        ViewCompat.setAlpha(this, 0.0f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any queued show or hide task so none runs across an attach or detach.
        cancelPending();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPending();
    }

    private void cancelPending() {
        removeCallbacks(hideTask);
        removeCallbacks(showTask);
    }

    /**
     * Shows and hides at once; no delay or minimum visible time applies here.
     */
    public void show() {
        ViewCompat.setAlpha(this, 1f);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
