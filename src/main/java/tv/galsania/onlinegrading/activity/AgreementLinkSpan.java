/*
 * A clickable text span on the register screen that opens AgreementActivity, using the held
 * RegisterActivity as both context and launcher.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

class AgreementLinkSpan extends ClickableSpan {

    final RegisterActivity activity;

    AgreementLinkSpan(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(activity, AgreementActivity.class));
    }

}
