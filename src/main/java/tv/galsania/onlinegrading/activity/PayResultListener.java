/*
 * Receives payment progress and results for PayActivity. onPayStep shows the loading indicator
 * when order checking starts and hides it before the jump to the third-party app. onPayResult
 * hides it again and maps the result code to a toast. On success it either reopens SubjectActivity
 * with the activities above it cleared or finishes with RESULT_OK, depending on
 * activity.backToHome.
 */
package tv.galsania.onlinegrading.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.connect.pay.Payment;

class PayResultListener implements Payment.PaymentListener {

    final PayActivity activity;

    PayResultListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPayResult(final int result, final String msg) {
        activity.loading.hide();
        // Result codes: 1 is success, while -1 and -2 each have a dedicated failure string. Any
        // other code shows msg, or the generic failure string when msg is null.
        if (1 == result) {
            Toast.makeText(activity, R.string.pay_success, Toast.LENGTH_SHORT).show();
            if (activity.backToHome) {
                Intent intent = new Intent(activity, SubjectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (-1 == result) {
            Toast.makeText(activity, R.string.pay_failure_weixin_uninstalled, Toast.LENGTH_SHORT).show();
        } else if (-2 == result) {
            Toast.makeText(activity, R.string.pay_failure_weixin_low_version, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, msg == null ? activity.getString(R.string.pay_failure) : msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPayStep(final Payment.PaymentStep step) {
        if (step == Payment.PaymentStep.StepStartCheckOrder) {
            activity.loading.show();
        } else if (step == Payment.PaymentStep.StepStartJumpThird) {
            activity.loading.hide();
        }
    }

}
