/*
 * Performs one transcode on MediaTranscoder's worker thread and reports the outcome through the
 * handler chosen in transcodeDescriptor. run builds a fresh engine, stores it in the transcoder's
 * shared engine field, attaches a TranscodeProgressListener and transcodes the descriptor to
 * outputPath with the given strategy. An IOException or RuntimeException is logged and kept. After
 * success or either caught exception, one CompletionNotifier is posted, with null meaning success.
 */
package tv.galsania.onlinegrading.upload;

import android.os.Handler;
import android.util.Log;

import net.ypresto.androidtranscoder.engine.MediaTranscoderEngine;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.IOException;

class TranscodeTask implements Runnable {
    final MediaTranscoder transcoder;
    /**
     * This is the looper of the thread that called transcodeDescriptor, or the main looper, and
     * every listener callback goes through it.
     */
    final Handler handler;
    final MediaTranscoder.TranscodeListener listener;
    final FileDescriptor descriptor;
    final String outputPath;
    final MediaFormatStrategy formatStrategy;

    TranscodeTask(MediaTranscoder transcoder, Handler handler, MediaTranscoder.TranscodeListener listener, FileDescriptor descriptor, String outputPath, MediaFormatStrategy formatStrategy) {
        this.transcoder = transcoder;
        this.handler = handler;
        this.listener = listener;
        this.descriptor = descriptor;
        this.outputPath = outputPath;
        this.formatStrategy = formatStrategy;
    }

    @Override
    public void run() {
        Exception caught = null;
        try {
            transcoder.engine = new MediaTranscoderEngine();
            transcoder.engine.setProgressCallback(new TranscodeProgressListener(this));
            transcoder.engine.setDataSource(descriptor);
            transcoder.engine.transcodeVideo(outputPath, formatStrategy);
        } catch (final IOException e) {
            caught = e;
            Log.w(MediaTranscoder.TAG, "Transcode failed: input file (fd: " + descriptor.toString() + ") not found"
                    + " or could not open output file ('" + outputPath + "') .", e);
        } catch (final RuntimeException e) {
            caught = e;
            Log.e(MediaTranscoder.TAG, "Fatal error while transcoding, this might be invalid format or bug in engine or Android.", e);
        }

        handler.post(new CompletionNotifier(this, caught));
    }
}
