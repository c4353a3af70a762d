/*
 * Receives engine progress on the worker thread and posts each value as a ProgressNotifier to the
 * task's handler, so listeners get it on that handler's looper.
 */
package tv.galsania.onlinegrading.upload;

import net.ypresto.androidtranscoder.engine.MediaTranscoderEngine;

class TranscodeProgressListener implements MediaTranscoderEngine.ProgressCallback {
    final TranscodeTask task;

    TranscodeProgressListener(TranscodeTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(final double progress) {
        task.handler.post(new ProgressNotifier(this, progress));
    }
}
