/*
 * Shows the same download-progress UI as a plain AlertDialog that a Service can show, because its
 * window is typed as a system alert. While attached to a window it takes ProgressEvents from the
 * default EventBus. Finish or Fail dismisses it, and Fail also shows a toast. The buttons dismiss
 * it and post BackgroundDownloadEvent or CancelDownloadEvent. With force set, back-key cancel is
 * disabled and both buttons are hidden.
 */
package tv.galsania.onlinegrading.update;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.update.UpdateEvents.BackgroundDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.CancelDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.DownloadState;
import tv.galsania.onlinegrading.update.UpdateEvents.ProgressEvent;

import de.greenrobot.event.EventBus;

public class DownloadProgressDialog extends AlertDialog implements View.OnClickListener{
	private boolean force;
	
	TextView backgroundView;
	TextView cancelView;
	ProgressBar progressBar;
	TextView statusView;
	
	public DownloadProgressDialog(Context context, Bundle data) {
		super(context, R.style.Theme_AppCompat_Dialog);
		
		// The "force" key is read once, at construction; an absent key reads as false.
		force = data.getBoolean("force");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the system-alert type is in place before the dialog is
		// shown; this lets it appear from a service context with no activity.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_update_download);
		
		// The back key can close the dialog only when not forced; outside touches never close it.
		setCancelable(!force);
		setCanceledOnTouchOutside(false);
		
		backgroundView = (TextView) findViewById(R.id.background);
		cancelView = (TextView) findViewById(R.id.cancel);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		statusView = (TextView) findViewById(R.id.status);
		
		backgroundView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		if(force){
			cancelView.setVisibility(View.GONE);
			backgroundView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Registration follows window attach and detach, so events reach the dialog only while its
		// views are on screen.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		
		super.onDetachedFromWindow();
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
		statusView.setText(getContext().getString(R.string.update_status, event.progress));
		
		// Finish and Fail both end the dialog, while Downloading only moves the bar; the status
		// text is formatted from the integer percent.
		if(event.state == DownloadState.Finish){
			dismiss();
		}else if(event.state == DownloadState.Fail){
			dismiss();
			
			Toast.makeText(getContext(), R.string.update_download_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
