package tv.galsania.onlinegrading.upload;

class TranscodeProgressListener implements net.ypresto.androidtranscoder.engine.MediaTranscoderEngine.ProgressCallback {
    final TranscodeTask task;

    TranscodeProgressListener(TranscodeTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(final double progress) {
        task.handler.post(new ProgressNotifier(this, progress));
    }
}
