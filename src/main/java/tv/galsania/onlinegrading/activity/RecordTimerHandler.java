/*
 * Timer for the recording screen. MSG_STARTED resets elapsedSeconds to 0, shows the duration view
 * and schedules MSG_TICK. Each MSG_TICK adds one second, updates the text through
 * FormatUtils.formatDuration and schedules the next tick 1000 ms later. Ticks keep coming until
 * they are removed from this handler.
 */
package tv.galsania.onlinegrading.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import tv.galsania.onlinegrading.ui.FormatUtils;

class RecordTimerHandler extends Handler {

    final RecordActivity activity;

    public int elapsedSeconds;

    RecordTimerHandler(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == RecordActivity.MSG_STARTED) {
            elapsedSeconds = 0;
            activity.durationView.setVisibility(View.VISIBLE);
            activity.durationView.setText(FormatUtils.formatDuration(elapsedSeconds));
            this.sendEmptyMessageDelayed(RecordActivity.MSG_TICK, 1000);
        } else if (msg.what == RecordActivity.MSG_TICK) {
            elapsedSeconds++;
            activity.durationView.setText(FormatUtils.formatDuration(elapsedSeconds));
            this.sendEmptyMessageDelayed(RecordActivity.MSG_TICK, 1000);
        }
    }

}
