package tv.galsania.onlinegrading.upload;

class TranscodeProgressListener implements d.a.a.b.d_2.a_2 {
    final TranscodeTask task;

    TranscodeProgressListener(TranscodeTask task) {
        this.task = task;
    }

    @Override
    public void a(final double progress) {
        task.handler.post(new ProgressNotifier(this, progress));
    }
}
