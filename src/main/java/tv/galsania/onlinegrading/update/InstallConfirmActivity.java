/*
 * Asks, in a dialog-styled activity, whether to install a downloaded update, showing the version
 * name and description from the intent extras. Confirming posts an InstallEvent with the file name
 * on the default EventBus; cancelling only closes. In force mode the cancel button is hidden and
 * finish() is blocked.
 */
package tv.galsania.onlinegrading.update;

import android.view.View;
import android.widget.TextView;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.update.UpdateEvents.InstallEvent;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.dialog_update_install)
public class InstallConfirmActivity extends BaseDialogActivity implements View.OnClickListener {
	private boolean force;
	
	@InjectView(R.id.message)
	TextView messageView;
	@InjectView(R.id.ok)
	TextView okView;
	@InjectView(R.id.cancel)
	TextView cancelView;
	
	private String versionName;
	private String versionDesc;
	private String fileName;
	
	private void onCreateEvent(@Observes OnCreateEvent event){
		force = getIntent().getBooleanExtra("force", false);
		versionName = getIntent().getStringExtra("version_name");
		versionDesc = getIntent().getStringExtra("version_desc");
		fileName = getIntent().getStringExtra("file_name");
		
		// The message is plain concatenation: fixed prefix, version name, content label, then
		// description; a missing extra appears as the text "null".
		messageView.setText(getString(R.string.update_message_last_apk)
				+versionName+getString(R.string.update_content)+versionDesc);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		if(force){
			cancelView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		if(!force){
			super.finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view == okView){
			// Uses super.finish() so the force-mode guard in finish() does not stop the screen
			// closing after a choice.
			super.finish();
			EventBus.getDefault().post(new InstallEvent(fileName));
		}else if(view == cancelView){
			super.finish();
		}
	}
}
