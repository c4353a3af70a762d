/*
 * Shows the user agreement, fetched through StructProtocol, with a loader while the request runs.
 * On success the title and content come from the response bean. The home and up buttons are
 * hidden. Tapping continue opens MainActivity and finishes this screen, so the agreement does not
 * stay in the back stack. The result listener is added on create and removed on destroy.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructProtocol;
import tv.galsania.onlinegrading.widget.LoadingProgress;

/**
 * 展示用户协议
 */
@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    @InjectView(R.id.title)
    TextView titleView;
    @InjectView(R.id.content)
    TextView contentView;
    @InjectView(R.id.wait)
    LoadingProgress loadingView;

    private StructProtocol protocol = new StructProtocol();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitleRes(R.string.protocol_title);
        protocol.addOnResultListener(this);
        protocol.request();
        loadingView.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        protocol.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String description) {
        // Hidden for every result code; on failure the title and content stay as the layout left
        // them.
        loadingView.hide();
        if (resultCode == BaseStruct.ResultCode.Success) {
            titleView.setText(protocol.mBean.datas.title);
            contentView.setText(protocol.mBean.datas.content);
        }
    }

    /**
     * The view is not checked; any tap wired to this handler moves on to the main screen.
     */
    public void onClick(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
