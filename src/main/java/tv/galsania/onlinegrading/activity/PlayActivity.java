/*
 * Plays the video whose path arrives in the "path" intent extra, in a VideoView driven by a
 * MediaController, and follows the device sensor for orientation. The progress bar shows from
 * creation until the player is prepared. After that it shows again whenever the player reports
 * that buffering has started, and hides when buffering ends. The buffering listener is only
 * attached in onPrepared, so info callbacks reach this screen only after preparation.
 */
package tv.galsania.onlinegrading.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.File;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import jalrovio.util.LogUtil;
import tv.galsania.onlinegrading.R;

/**
 * 播放视频的Activity
 */
@ContentView(R.layout.activity_play)
public class PlayActivity extends BusBaseActivity implements
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = PlayActivity.class.getName();

    @InjectView(R.id.video)
    VideoView videoView;
    @InjectView(R.id.buffering)
    ProgressBar progressBar;

    MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be set, because new File(null) throws NullPointerException; the exists
        // check only feeds the log line, so a missing file is still handed to the player.
        String path = getIntent().getStringExtra("path");
        boolean exist = new File(path).exists();
        LogUtil.verbose(TAG, path + ", exist:" + exist);

        mediaController = new MediaController(this);
        videoView.setVideoPath(path);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        mediaController.setMediaPlayer(videoView);
        progressBar.setVisibility(View.VISIBLE);

        videoView.requestFocus();
        // post runs the start on the UI thread's queue, after onCreate has returned and the view
        // is set up.
        videoView.post(new PlayStartRunnable(this));
        mediaController.hide();

        videoView.setOnCompletionListener(new PlayCompletionListener(this));
    }

    @Override
    int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        progressBar.setVisibility(View.GONE);
        // Attached to the prepared player, so buffering info is only handled once preparation has
        // hidden the bar.
        mediaPlayer.setOnInfoListener(this);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                progressBar.setVisibility(View.GONE);
                break;
        }
        // false tells the player this listener did not consume the info.
        return false;
    }
}
