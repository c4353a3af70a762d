/*
 * Runs on the transcode handler's looper to deliver a TranscodeTask's final callback: completion
 * when error is null, failure with that error otherwise.
 */
package tv.galsania.onlinegrading.upload;

class CompletionNotifier implements Runnable {
    final TranscodeTask task;
    private final Exception error;

    CompletionNotifier(TranscodeTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        if (error == null) {
            task.listener.onTranscodeCompleted();
        } else {
            task.listener.onTranscodeFailed(error);
        }
    }
}
