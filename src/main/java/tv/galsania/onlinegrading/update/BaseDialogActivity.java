/*
 * Base for activities shown as dialogs: applies the dialog-when-large theme before super.onCreate,
 * and on Honeycomb or later stops outside touches from closing it.
 */
package tv.galsania.onlinegrading.update;

import android.os.Build;
import android.os.Bundle;

import roboguice.activity.RoboActivity;

import tv.galsania.onlinegrading.R;

public class BaseDialogActivity extends RoboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_AppCompat_DialogWhenLarge);
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setFinishOnTouchOutside(false);
		}
	}
}
