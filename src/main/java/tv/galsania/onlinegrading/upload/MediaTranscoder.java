package tv.galsania.onlinegrading.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.ypresto.androidtranscoder.engine.MediaTranscoderEngine;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaTranscoder {
    private static final int MAX_THREADS = 1;
    static final String TAG = "MediaTranscoder";

    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, MAX_THREADS, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new WorkerThreadFactory(this));
    MediaTranscoderEngine engine;

    private static volatile MediaTranscoder instance;

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) instance = new MediaTranscoder();
            }
        }
        return instance;
    }

    /**
     * Transcodes video file asynchronously with the default output format strategy.
     *
     * @param inFileDescriptor FileDescriptor object of input video file. You may obtain it from regular {@link java.io.FileInputStream} via {@link java.io.FileInputStream#getFD()}
     * @param outPath   file to output transcoded video file
     * @param listener listener for transcoding events
     */
    @Deprecated
    public void transcode(
            final FileDescriptor inFileDescriptor,
            final String outPath,
            final TranscodeListener listener) {
        transcodeDescriptor(inFileDescriptor, outPath, new DefaultFormatStrategy(this), listener);
    }

    /**
     * Transcodes video file asynchronously.
     * The input stream is closed once transcoding completes or fails.
     *
     * @param inPath         path to input video file
     * @param outPath       file to output transcoded video file
     * @param outFormatStrategy strategy for output video format
     * @param listener      listener for transcoding events
     */
    public void transcodeFile(
            final String inPath,
            final String outPath,
            final MediaFormatStrategy outFormatStrategy,
            final TranscodeListener listener) throws IOException {
        final FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(inPath);
        } catch (IOException e) {
            throw e;
        }

        FileDescriptor inFileDescriptor;
        try {
            inFileDescriptor = inputStream.getFD();
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "Can't close input stream: ", ex);
                }
            }
            throw e;
        }
        transcodeDescriptor(inFileDescriptor, outPath, outFormatStrategy, new TranscodeListenerAdapter(listener, inputStream));
    }

    /**
     * Transcodes video file asynchronously.
     * Listener events are delivered on the calling thread's looper, or on the main looper if it has none.
     *
     * @param inFileDescriptor   FileDescriptor object of input video file
     * @param outPathName        file to output transcoded video file
     * @param outFormatStrategy a strategy for output video format
     * @param listener           listener for transcoding events
     */
    public void transcodeDescriptor(
            final FileDescriptor inFileDescriptor,
            final String outPathName,
            final MediaFormatStrategy outFormatStrategy,
            final TranscodeListener listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        executor.execute(new TranscodeTask(this, handler, listener, inFileDescriptor, outPathName, outFormatStrategy));
    }

    // Listener for transcoding events.
    public interface TranscodeListener {

        void onTranscodeCompleted();

        void onProgress(double progress);

        void onTranscodeFailed(Exception exception);
    }

}
