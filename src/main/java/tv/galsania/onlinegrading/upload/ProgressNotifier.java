/*
 * Runs on the task's handler looper to pass one engine progress value to the TranscodeTask's
 * listener.
 */
package tv.galsania.onlinegrading.upload;

class ProgressNotifier implements Runnable {
    final TranscodeProgressListener listenerHolder;
    private final double progress;

    ProgressNotifier(TranscodeProgressListener listenerHolder, double progress) {
        this.listenerHolder = listenerHolder;
        this.progress = progress;
    }

    @Override
    public void run() {
        listenerHolder.task.listener.onProgress(progress);
    }
}
