/*
 * Handler callback for the register screen's resend-code countdown. Each what=0 message without an
 * "event" extra decrements activity.countdown, writes the remaining count to requestCodeView, and
 * reposts itself after 1000 ms. At zero it restores the send label and re-enables the view, ending
 * the loop.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import tv.galsania.onlinegrading.R;

class RegisterCountdownCallback implements Handler.Callback {

    final RegisterActivity activity;

    RegisterCountdownCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        // An absent "event" int defaults to -1, the only case handled.
        final int event = data.getInt("event", -1);
        switch (event) {
            case -1:
                if (msg.what == 0) {
                    if (activity.countdown > 0) {
                        activity.countdown--;
                        activity.requestCodeView.setText(activity.getString(R.string.register_send_again, activity.countdown));
                        activity.handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        activity.requestCodeView.setText(activity.getString(R.string.register_send_password));
                        activity.requestCodeView.setEnabled(true);
                    }
                }
                break;
        }
        return false;
    }

}
