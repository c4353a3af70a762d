/*
 * Clickable span on the login screen that passes the typed phone input to mailActivateStruct,
 * issues its request, and shows the loading progress.
 */
package tv.galsania.onlinegrading.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class LoginLinkSpan extends ClickableSpan {

    final LoginActivity activity;

    LoginLinkSpan(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.mailActivateStruct.setInfo(activity.phoneInput.getText().toString());
        activity.mailActivateStruct.request();
        activity.loadingProgress.show();
    }

}
