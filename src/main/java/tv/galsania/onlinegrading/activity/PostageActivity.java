/*
 * Shows the postage explanation text. On create, the screen takes its title from the "title"
 * intent extra, starts a StructPostage request and shows a loader. onResult hides the loader and,
 * on success, fills the content view. The shared detail layout's title and time fields are hidden
 * because this text does not use them. The listener is removed on destroy, so a late result does
 * not reach a finished screen.
 */
package tv.galsania.onlinegrading.activity;

import android.view.View;
import android.widget.TextView;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructPostage;
import tv.galsania.onlinegrading.widget.LoadingProgress;

/**
 * 邮费说明
 */
@ContentView(R.layout.activity_detail)
public class PostageActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    @InjectView(R.id.title)
    TextView titleView;
    @InjectView(R.id.time)
    TextView timeView;
    @InjectView(R.id.content)
    TextView contentView;
    @InjectView(R.id.wait)
    LoadingProgress loadingView;

    private StructPostage postage = new StructPostage();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleText(getIntent().getStringExtra("title"));
        postage.addOnResultListener(this);
        postage.request();
        loadingView.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        postage.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String description) {
        // Hidden on every result; on failure the content view simply stays empty.
        loadingView.hide();
        if (resultCode == BaseStruct.ResultCode.Success) {
            titleView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            contentView.setText(postage.mBean.datas.content);
        }
    }
}
