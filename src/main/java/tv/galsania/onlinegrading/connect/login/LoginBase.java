/*
 * Base for login providers: login only stores the listener, and subclasses override it, call super
 * first, then report through that listener's onUserInfo or onError.
 */
package tv.galsania.onlinegrading.connect.login;

import android.app.Activity;

import tv.galsania.onlinegrading.struct.bean.UserInfoBean;

public class LoginBase {	
	public interface LoginListener {
		public void onUserInfo(UserInfoBean user);
		public void onError(String error);
	}
	
	public LoginListener listener;
	
	public void login(Activity activity, LoginListener listener) {
		this.listener = listener;
	}
}
