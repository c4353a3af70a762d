/*
 * Closes the play screen as soon as the media player reports that playback has reached the end.
 */
package tv.galsania.onlinegrading.activity;

import android.media.MediaPlayer;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlayActivity activity;

    PlayCompletionListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.finish();
    }

}
