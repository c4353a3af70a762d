/*
 * Install prompt as a dialog fragment; it reads force, version name, description and file name
 * from its arguments. onCreateView loads the arguments and inflates the layout, and onCreateDialog
 * removes the title and sets cancelability. onViewCreated builds the message and wires the buttons
 * once injection is done. Confirm posts an InstallEvent; in force mode both buttons end the
 * process.
 */
package tv.galsania.onlinegrading.update;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.update.UpdateEvents.InstallEvent;

import de.greenrobot.event.EventBus;

public class InstallConfirmFragment extends RoboDialogFragment implements View.OnClickListener {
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
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read here, before onViewCreated uses them to build the message.
		force = getArguments().getBoolean("force");
		versionName = getArguments().getString("version_name");
		versionDesc = getArguments().getString("version_desc");
		fileName = getArguments().getString("file_name");
		
		return inflater.inflate(R.layout.dialog_update_install, container, false);
	}
	
	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		//不显示title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		//设置属性
		setCancelable(!getArguments().getBoolean("force"));
		// Cancelability is set on the fragment, which controls back-key dismissal; outside touches
		// are refused on the dialog itself.
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This super call injects the view fields used below.
		super.onViewCreated(view, savedInstanceState);
		
		messageView.setText(getString(R.string.update_message_last_apk)
				+versionName+getString(R.string.update_content)+versionDesc);
		okView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view == okView){
			dismiss();
			EventBus.getDefault().post(new InstallEvent(fileName));
			if(force){
				System.exit(0);
			}
		}else if(view == cancelView){
			// Without force, cancel only closes the prompt; with force it ends the process.
			dismiss();
			if(force){
				//退出应用
				System.exit(0);
			}
		}
	}
}
