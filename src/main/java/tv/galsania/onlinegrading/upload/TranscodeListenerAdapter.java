/*
 * Wraps the caller's listener in MediaTranscoder.transcodeFile so that the FileInputStream whose
 * descriptor is being transcoded stays open until the final callback. Progress passes straight
 * through; after completion or failure is forwarded, the stream is closed and a close error is
 * only logged.
 */
package tv.galsania.onlinegrading.upload;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

class TranscodeListenerAdapter implements MediaTranscoder.TranscodeListener {
    private final MediaTranscoder.TranscodeListener listener;
    private final FileInputStream inputStream;

    TranscodeListenerAdapter(MediaTranscoder.TranscodeListener listener, FileInputStream inputStream) {
        this.listener = listener;
        this.inputStream = inputStream;
    }

    @Override
    public void onTranscodeCompleted() {
        listener.onTranscodeCompleted();
        // Closed after forwarding, so the listener still runs with the descriptor open.
        closeInput();
    }

    @Override
    public void onProgress(double progress) {
        listener.onProgress(progress);
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        listener.onTranscodeFailed(exception);
        closeInput();
    }

    private void closeInput() {
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e(MediaTranscoder.TAG, "Can't close input stream: ", e);
        }
    }
}
