/*
 * Fetches the agreement text when the screen is created and shows it in the detail layout. The
 * request starts in onCreateEvent with the spinner showing. onResult hides the spinner and, on
 * success only, puts the title in the screen title and shows the body text, hiding the separate
 * title and time views.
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
import tv.galsania.onlinegrading.struct.impl.StructAgreement;
import tv.galsania.onlinegrading.widget.LoadingProgress;

@ContentView(R.layout.activity_detail)
public class AgreementActivity extends BusBaseActivity implements BaseStruct.ResultListener {
    @InjectView(R.id.title)
    TextView titleView;
    @InjectView(R.id.time)
    TextView timeView;
    @InjectView(R.id.content)
    TextView contentView;
    @InjectView(R.id.wait)
    LoadingProgress progressBar;

    private StructAgreement agreementStruct = new StructAgreement();

    private void onCreateEvent(@Observes OnCreateEvent event) {
        agreementStruct.addOnResultListener(this);
        agreementStruct.request();
        progressBar.show();
    }

    /**
     * Undoes the listener registration made in onCreateEvent.
     */
    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        agreementStruct.removeOnResultListener(this);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode code, String message) {
        progressBar.hide();
        // On any other code the spinner is already hidden and the screen stays empty, because the
        // message is never shown.
        if(code == BaseStruct.ResultCode.Success) {
            setTitleText(agreementStruct.mBean.datas.title);

            titleView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            contentView.setText(agreementStruct.mBean.datas.content);
        }
    }
}
