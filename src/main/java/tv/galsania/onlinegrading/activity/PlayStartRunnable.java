/*
 * Starts playback of PlayActivity's video view whenever this runnable is run.
 */
package tv.galsania.onlinegrading.activity;

class PlayStartRunnable implements Runnable {

    final PlayActivity activity;

    PlayStartRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.videoView.start();
    }

}
