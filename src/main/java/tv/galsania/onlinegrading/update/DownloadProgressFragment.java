/*
 * Shows download progress as a dialog fragment, with the same layout, buttons and event handling
 * as the activity and dialog variants. The "force" argument is read in onCreateView and again in
 * onCreateDialog. super.onViewCreated fills the @InjectView fields; after that the buttons are
 * wired and the fragment registers on the default EventBus, and onDestroyView unregisters it.
 * Progress events set the bar and text and dismiss on Finish or Fail; the buttons dismiss and post
 * background or cancel events.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.update.UpdateEvents.BackgroundDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.CancelDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.DownloadState;
import tv.galsania.onlinegrading.update.UpdateEvents.ProgressEvent;

import de.greenrobot.event.EventBus;

public class DownloadProgressFragment extends RoboDialogFragment implements View.OnClickListener{
	private boolean force;
	
	@InjectView(R.id.background)
	TextView backgroundView;
	@InjectView(R.id.cancel)
	TextView cancelView;
	@InjectView(R.id.progress)
	ProgressBar progressBar;
	@InjectView(R.id.status)
	TextView statusView;
	
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() is dereferenced directly, so the fragment has to be given an arguments
		// bundle before it is shown; a missing "force" key reads as false.
		force = getArguments().getBoolean("force");
		
		return inflater.inflate(R.layout.dialog_update_download, container, false);
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so the no-title request
		// comes right after the base dialog is created.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		//不显示title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		//设置属性
		setCancelable(!getArguments().getBoolean("force"));
		// Outside touches never close it, even when not forced; only back (when cancelable) or the
		// buttons do.
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This super call performs the view injection, so the view fields can be used only after
		// it.
		super.onViewCreated(view, savedInstanceState);
		
		backgroundView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		if(force){
			cancelView.setVisibility(View.GONE);
			backgroundView.setVisibility(View.GONE);
		}
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters before super so no progress event reaches views that are being torn down.
		EventBus.getDefault().unregister(this);
		
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		if(view == backgroundView){
			//后台下载
			dismiss();
			EventBus.getDefault().post(new BackgroundDownloadEvent(true));
		}else if(view == cancelView){
			//取消下载
			dismiss();
			EventBus.getDefault().post(new CancelDownloadEvent());
		}
	}
	
	public void onEventMainThread(ProgressEvent event){
		progressBar.setProgress(event.progress);
		statusView.setText(getString(R.string.update_status, event.progress));
		
		if(event.state == DownloadState.Finish){
			dismiss();
		}else if(event.state == DownloadState.Fail){
			dismiss();
			
			// getActivity() supplies the toast's context, because the fragment itself is not a
			// Context.
			Toast.makeText(getActivity(), R.string.update_download_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
