/*
 * Shows one notice, fetched by the "mid" extra of its starting intent. The request starts in
 * onCreateEvent along with a spinner. onResult hides the spinner and, on success, fills in the
 * title, time and content, then posts MessageUpdateEvent so MainActivity requests its notice list
 * again.
 */
package tv.galsania.onlinegrading.activity;

import android.widget.TextView;

import de.greenrobot.event.EventBus;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructMessageDetail;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_detail)
public class MessageDetailActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    @InjectView(R.id.title)
    TextView titleView;
    @InjectView(R.id.time)
    TextView timeView;
    @InjectView(R.id.content)
    TextView contentView;
    @InjectView(R.id.wait)
    LoadingProgress loadingProgress;

    private StructMessageDetail messageStruct = new StructMessageDetail();

    private void onCreateEvent(@Observes OnCreateEvent event) {

        setTitleRes(R.string.notice_detail_title);

        messageStruct.setMid(getIntent().getStringExtra("mid"));

        messageStruct.addOnResultListener(this);
        messageStruct.request();
        loadingProgress.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        messageStruct.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String message) {
        loadingProgress.hide();
        // On failure the text views are left untouched and no update event is posted.
        if (code == BaseStruct.ResultCode.Success) {
            titleView.setText(messageStruct.mBean.datas.title);
            timeView.setText(messageStruct.mBean.datas.time);
            contentView.setText(messageStruct.mBean.datas.content);

            EventBus.getDefault().post(new MessageUpdateEvent());
        }
    }

    /**
     * Carries no data; only its type matters to subscribers such as MainActivity.onEvent.
     */
    public static class MessageUpdateEvent {

    }
}
