/*
 * Install prompt as a system-alert AlertDialog that a service can show. It is filled from a Bundle
 * holding the force flag, version name, description and APK file name. Confirm dismisses it and
 * posts an InstallEvent. In force mode, either button then ends the process with System.exit.
 */
package tv.galsania.onlinegrading.update;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.update.UpdateEvents.InstallEvent;

import de.greenrobot.event.EventBus;

public class InstallConfirmDialog extends AlertDialog implements View.OnClickListener {
	private boolean force;
	
	TextView messageView;
	TextView okView;
	TextView cancelView;
	
	private String versionName;
	private String versionDesc;
	private String fileName;
	
	public InstallConfirmDialog(Context context, Bundle data) {
		super(context, R.style.Theme_AppCompat_Dialog);
		
		force = data.getBoolean("force");
		versionName = data.getString("version_name");
		versionDesc = data.getString("version_desc");
		fileName = data.getString("file_name");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, as in the progress dialog, so the dialog can be shown from a
		// service context.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_update_install);
		
		// The back key is disabled in force mode, leaving the two buttons as the only ways out.
		setCancelable(!force);
		setCanceledOnTouchOutside(false);
		
		messageView = (TextView) findViewById(R.id.message);
		okView = (TextView) findViewById(R.id.ok);
		cancelView = (TextView) findViewById(R.id.cancel);
		
		messageView.setText(getContext().getString(R.string.update_message_last_apk)
				+versionName+getContext().getString(R.string.update_content)+versionDesc);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view == okView){
			dismiss();
			// When posted from the main thread, an onEventMainThread subscriber such as
			// UpdateService runs within this call, so the installer intent goes out before
			// System.exit below.
			EventBus.getDefault().post(new InstallEvent(fileName));
			if(force){
				System.exit(0);
			}
		}else if(view == cancelView){
			dismiss();
			if(force){
				//退出应用
				System.exit(0);
			}
		}
	}
}
