/*
 * Handler callback for the resend-code countdown on the find-password screen. Each what=0 message
 * without an "event" extra decrements activity.countdown, shows the remaining count on the button,
 * and reposts itself after 1000 ms. At zero it restores the send label and re-enables the button,
 * stopping the repeats.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import tv.galsania.onlinegrading.R;

class FindPasswordCountdownCallback implements Handler.Callback {

    final FindPasswordActivity activity;

    FindPasswordCountdownCallback(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        // A missing "event" int defaults to -1, the only event handled.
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
