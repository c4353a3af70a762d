/*
 * Shows download progress in a dialog-styled activity and passes the user's choice back over the
 * default EventBus. ProgressEvents update the bar and status text, and Finish or Fail closes the
 * screen. The background and cancel buttons close it and post BackgroundDownloadEvent or
 * CancelDownloadEvent. In force mode both buttons are hidden and finish() is blocked, so only a
 * terminal progress event closes it.
 */
package tv.galsania.onlinegrading.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.update.UpdateEvents.BackgroundDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.CancelDownloadEvent;
import tv.galsania.onlinegrading.update.UpdateEvents.DownloadState;
import tv.galsania.onlinegrading.update.UpdateEvents.ProgressEvent;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.dialog_update_download)
public class DownloadProgressActivity extends BaseDialogActivity implements View.OnClickListener{
	@InjectView(R.id.background)
	TextView backgroundView;
	@InjectView(R.id.cancel)
	TextView cancelView;
	@InjectView(R.id.progress)
	ProgressBar progressBar;
	@InjectView(R.id.status)
	TextView statusView;
	
	private boolean force;
	
	private void onCreateEvent(@Observes OnCreateEvent event){
		// A missing extra reads as false, so the screen behaves as an optional update unless the
		// starter sets force.
		force = getIntent().getBooleanExtra("force", false);
		
		backgroundView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		
		if(force){
			cancelView.setVisibility(View.GONE);
			backgroundView.setVisibility(View.GONE);
		}
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void finish() {
		// In force mode, finish() calls from elsewhere (the default back-key handling, for one)
		// are ignored; the class's own exits call super.finish() to get past this guard.
		if(!force){
			super.finish();
		}
	}
	
	private void onDestroyEvent(@Observes OnDestroyEvent event){
		// Paired with the register call in onCreateEvent, so a destroyed activity stops receiving
		// progress events.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View view) {
		if(view == backgroundView){
			//后台下载
			super.finish();
			EventBus.getDefault().post(new BackgroundDownloadEvent(true));
		}else if(view == cancelView){
			//取消下载
			super.finish();
			EventBus.getDefault().post(new CancelDownloadEvent());
		}
	}
	
	/**
	 * The onEventMainThread naming makes EventBus deliver on the main thread, so views can be
	 * touched directly.
	 */
	public void onEventMainThread(ProgressEvent event){
		progressBar.setProgress(event.progress);
		statusView.setText(getString(R.string.update_status, event.progress));
		
		if(event.state == DownloadState.Finish){
			super.finish();
		}else if(event.state == DownloadState.Fail){
			super.finish();
			
			Toast.makeText(this, R.string.update_download_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
