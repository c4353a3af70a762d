/*
 * Names each thread of MediaTranscoder's executor "MediaTranscoder-Worker"; that pool allows at
 * most one thread, so transcodes run one at a time.
 */
package tv.galsania.onlinegrading.upload;

import java.util.concurrent.ThreadFactory;

class WorkerThreadFactory implements ThreadFactory {
    final MediaTranscoder transcoder;

    WorkerThreadFactory(MediaTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public Thread newThread(final Runnable r) {
        return new Thread(r, "MediaTranscoder-Worker");
    }
}
