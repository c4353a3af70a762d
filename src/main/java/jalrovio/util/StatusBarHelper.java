/*
 * Makes an activity's status bar translucent and tints it with a colour, or undoes that, on API 19
 * and later.
 */
package jalrovio.util;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class StatusBarHelper {
	/**
	 * Held weakly so the helper does not keep the activity alive; both methods do nothing once it
	 * is gone.
	 */
	private WeakReference<Activity> activityRef;
	private SystemBarConfig systemBars;

	public StatusBarHelper(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	/**
	 * 设置状态栏背景颜色(必须在setContentView之后调用，且至少支持API级别19以上的版本)
	 */
	public void setStatusBarColor(int color) {
		if (activityRef.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((ViewGroup)activityRef.get().findViewById(android.R.id.content)).getChildAt(0)
					.setFitsSystemWindows(true);
			// setFlags with the flag as both value and mask turns translucent status on;
			// resetStatusBar passes 0 with the same mask to clear it.
			activityRef.get().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Created once and reused, so resetStatusBar can turn the same tint off.
			if (systemBars == null) {
				systemBars = new SystemBarConfig(activityRef.get());
			}

			systemBars.setTintEnabled(true);
			systemBars.setTintEnabled(activityRef.get(), true);

			// Top padding equals the top inset and bottom padding the bottom inset, keeping the
			// first content child clear of the system bars.
			systemBars.setTintColor(color);
			((ViewGroup)activityRef.get().findViewById(android.R.id.content)).getChildAt(0)
					.setPadding(0, systemBars.getConfig().getInsetTop(false),
							0, systemBars.getConfig().getInsetBottom());
		}
	}

	/**
	 * 重置状态栏(至少支持API级别19以上的版本,必须在setContentView()后调用)
	 *
	 */
	public void resetStatusBar() {
		if (activityRef.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((ViewGroup)activityRef.get().findViewById(android.R.id.content)).getChildAt(0)
					.setFitsSystemWindows(true);
			activityRef.get().getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// If no colour was ever set there is no tint to undo, and the padding is left
			// unchanged.
			if (systemBars != null) {
				systemBars.setTintEnabled(false);
				systemBars.setTintEnabled(activityRef.get(), false);
				((ViewGroup)activityRef.get().findViewById(android.R.id.content)).getChildAt(0).setPadding(0, 0,
						0, systemBars.getConfig().getInsetBottom());
			}
		}
	}

}
