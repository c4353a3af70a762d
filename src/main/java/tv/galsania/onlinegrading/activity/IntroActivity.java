/*
 * Shows one intro's content. The screen title comes from the intent's "title" extra, and the
 * "coid" extra is passed to StructIntro. The request is sent as the screen is created, with a
 * progress indicator shown until a result arrives.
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
import tv.galsania.onlinegrading.struct.impl.StructIntro;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_detail)
public class IntroActivity extends BusBaseActivity implements BaseStruct.ResultListener {
    @InjectView(R.id.title) TextView titleView;
    @InjectView(R.id.time) TextView timeView;
    @InjectView(R.id.content) TextView contentView;
    @InjectView(R.id.wait) LoadingProgress waitProgress;

    private StructIntro introStruct = new StructIntro();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        setTitleText(getIntent().getStringExtra("title"));
        introStruct.setInfo(getIntent().getStringExtra("coid"));
        introStruct.addOnResultListener(this);
        introStruct.request();
        waitProgress.show();
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        introStruct.removeOnResultListener(this);
    }

    /**
     * The progress indicator is hidden for every result; when the result is not Success, the views
     * are left unfilled.
     */
    @Override public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String msg) {
        waitProgress.hide();

        if (resultCode == BaseStruct.ResultCode.Success) {
            titleView.setText(introStruct.mBean.datas.title);
            // The screen title already comes from the intent, so the in-page title and time views
            // are hidden and only the content is shown.
            titleView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            contentView.setText(introStruct.mBean.datas.content);
        }
    }
}
