package jalrovio.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the area behind a translucent status bar with a view of the bar's height laid over the
 * top of the window, and reports the bars' sizes as insets.
 */
public class SystemBarConfig {

	private final Config config;
	private final View statusBarTintView;

	public SystemBarConfig(Activity activity) {
		config = new Config(activity);
		statusBarTintView = new View(activity);
		statusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, config.statusBarHeight, Gravity.TOP));
		statusBarTintView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView);
	}

	public void setTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Makes the activity's navigation bar translucent, so the content reaches under it too.
	 */
	public void setTintEnabled(Activity activity, boolean enabled) {
		activity.getWindow().setFlags(enabled ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION : 0,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		config.navigationBarTranslucent = enabled;
	}

	public void setTintColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}

	public Config getConfig() {
		return config;
	}

	public static class Config {
		private final int statusBarHeight;
		private final int actionBarHeight;
		private final int navigationBarHeight;
		private boolean navigationBarTranslucent;

		Config(Activity activity) {
			Resources res = activity.getResources();
			statusBarHeight = dimension(res, "status_bar_height");
			navigationBarHeight = dimension(res, "navigation_bar_height");
			TypedValue value = new TypedValue();
			actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
					? TypedValue.complexToDimensionPixelSize(value.data, res.getDisplayMetrics()) : 0;
		}

		private static int dimension(Resources res, String name) {
			int id = res.getIdentifier(name, "dimen", "android");
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		/**
		 * The status bar's height, plus the action bar's when asked.
		 */
		public int getInsetTop(boolean withActionBar) {
			return statusBarHeight + (withActionBar ? actionBarHeight : 0);
		}

		/**
		 * The navigation bar's height while it is translucent, else 0.
		 */
		public int getInsetBottom() {
			return navigationBarTranslucent ? navigationBarHeight : 0;
		}
	}
}
