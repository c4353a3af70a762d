/*
 * Handler callback that drives the resend-code countdown on the bind-phone screen. Each what=0
 * message without an "event" extra lowers activity.countdown by one, shows the remaining count on
 * the button, and posts the same message again 1000 ms later. At zero it restores the send label
 * and re-enables the button, which ends the loop.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import tv.galsania.onlinegrading.R;

class BindPhoneCountdownCallback implements Handler.Callback {

    final BindPhoneActivity activity;

    BindPhoneCountdownCallback(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        // Messages carrying no "event" int default to -1, the only case handled.
        final int event = data.getInt("event", -1);
        switch (event) {
            case -1:
                if (msg.what == 0) {
                    if (activity.countdown > 0) {
                        activity.countdown--;
                        activity.requestCodeButton.setText(activity.getString(R.string.register_send_again, activity.countdown));
                        activity.handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        activity.requestCodeButton.setText(activity.getString(R.string.register_send_password));
                        activity.requestCodeButton.setEnabled(true);
                    }
                }
                break;
        }
        return false;
    }

}
