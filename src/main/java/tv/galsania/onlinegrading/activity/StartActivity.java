/*
 * Shows a splash image while the update check and session setup start, then opens the guide, login
 * or main screen. navigateNext proceeds only when both splashDelayPassed and noForcedUpdate are
 * true, and the update-check result calls it; StartReadyRunnable is posted SPLASH_DELAY_MS after
 * create. A failed check shows a network error and posts StartFinishRunnable after the same delay
 * instead of navigating.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.squareup.picasso.Picasso;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.struct.base.BaseStruct.ResultCode;
import tv.galsania.onlinegrading.struct.impl.StructLogin;
import tv.galsania.onlinegrading.struct.impl.StructSession;
import tv.galsania.onlinegrading.update.UpdateEvents.CheckResultEvent;
import tv.galsania.onlinegrading.update.UpdateServiceStarter;
import tv.galsania.onlinegrading.ui.AppPrefs;
import tv.galsania.onlinegrading.ui.SessionConfigCache;

@ContentView(R.layout.activity_start)
public class StartActivity extends BusFragmentActivity {
	private static final int SPLASH_DELAY_MS = 2000;
	private Handler handler = new Handler();
	@InjectView(R.id.image)
	ImageView splashImage;
	boolean splashDelayPassed;
	private boolean noForcedUpdate;

	private void onCreateEvent(@Observes OnCreateEvent event) {
		EventBus.getDefault().register(this);
		// Starts true so the update check holds navigation back only when its result marks the
		// update as forced.
		noForcedUpdate = true;
		UpdateServiceStarter.startUpdateService(this, true);
		StructSession session = SessionConfigCache.getInstance().getSession();
		// A session is requested only when the cached one has no id yet.
		if (session.getSessionId() == null) {
			session.request();
		}
		Picasso.with(this).load(R.drawable.bg_start).into(splashImage);
		handler.postDelayed(new StartReadyRunnable(this), SPLASH_DELAY_MS);
	}

	final void navigateNext() {

		if (noForcedUpdate && splashDelayPassed) {

			// The guide takes priority; login or main is chosen only when no guide update is
			// needed.
			if (AppPrefs.getInstance().isGuideUpdateNeeded()) {
				startActivity(new Intent(StartActivity.this, GuideActivity.class));
			} else {
				if (new StructLogin().needLogin()) {
					startActivity(new Intent(StartActivity.this, LoginActivity.class));
				} else {
					startActivity(new Intent(StartActivity.this, MainActivity.class));
				}
			}
			// Finishing removes the splash from the back stack, so Back on the next screen does
			// not return to it.
			finish();
		}

	}

	private void onDestroyEvent(@Observes OnDestroyEvent event) {
		EventBus.getDefault().unregister(this);
		// Cancels the posted runnables so none runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	public void onEventMainThread(CheckResultEvent event) {
		if (event.resultCode == ResultCode.RequestFail) {
			handler.postDelayed(new StartFinishRunnable(this), SPLASH_DELAY_MS);
			Toast.makeText(StartActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
		} else {
			// A forced update clears noForcedUpdate, so the splash stays under the update
			// dialog; otherwise it is set before navigateNext checks it.
			noForcedUpdate = !event.force;
			navigateNext();
		}
	}
}
