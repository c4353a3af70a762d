/*
 * Reports that a login is needed unless a user session id is stored and the saved login type is
 * phone or email.
 */
package tv.galsania.onlinegrading.ui;

public class LoginChecker {
    public static boolean needsLogin() {
        if (AppPrefs.getInstance().getUserSessionId() != null) {
            int loginType = AppPrefs.getInstance().getLoginType();
            if (loginType == AppPrefs.LOGIN_TYPE_PHONE || loginType == AppPrefs.LOGIN_TYPE_EMAIL) {
                return false;
            }
        }
        return true;
    }
}
