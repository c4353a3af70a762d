/*
 * Shows the new-version prompt as an activity, filled from the intent extras "force",
 * "version_name" and "version_desc" when RoboGuice fires OnCreateEvent. OK closes it and posts
 * ShowDownloadEvent on the default EventBus; cancel only closes it. When "force" is true, the
 * cancel button is hidden and finish() ignores calls, so only the OK path, which calls
 * super.finish() directly, can close the prompt.
 */
package tv.galsania.onlinegrading.update;

import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

@ContentView(R.layout.dialog_update_notice)
public class UpdateNoticeActivity extends BaseDialogActivity implements View.OnClickListener{

    @InjectView(R.id.message) TextView messageView;
    @InjectView(R.id.ok) TextView okButton;
    @InjectView(R.id.cancel) TextView cancelButton;

    private boolean force;

    private void onCreateEvent(@Observes OnCreateEvent event){

        force = getIntent().getBooleanExtra("force", false);
        String versionName = getIntent().getStringExtra("version_name");
        String versionDesc = getIntent().getStringExtra("version_desc");

        messageView.setText(getString(R.string.update_message_new_avaliable) + versionName + getString(R.string.update_content)+ versionDesc);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if(force){
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // With a forced update, ordinary finish() calls such as the default back-key handling do
        // nothing, so the prompt stays until OK is pressed.
        if(!force)
            super.finish();
    }


    @Override
    public void onClick(View v) {
        if(v == okButton) {
            // Calls super.finish() to get past the forced-update guard in finish().
            super.finish();
            EventBus.getDefault().post(new UpdateEvents.ShowDownloadEvent());

        } else if(v == cancelButton)
            super.finish();
    }
}
