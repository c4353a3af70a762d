// Stand-in for android-transcoder's net.ypresto.androidtranscoder.engine.MediaTranscoderEngine (not served): the
// source is not decoded; its first half goes through the video track transcoder and the rest through the audio one,
// each copied to the same place in the output, with progress reported as it goes.
package net.ypresto.androidtranscoder.engine;

import android.media.MediaFormat;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public class MediaTranscoderEngine {
    private FileDescriptor inputFileDescriptor;
    // video and audio track transcoders; UploadDialog's cancel looks them up by these names
    private TrackTranscoder f;
    private TrackTranscoder g;
    private ProgressCallback progressCallback;

    public void setDataSource(FileDescriptor fileDescriptor) {
        inputFileDescriptor = fileDescriptor;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Runs until both tracks report finished, which a cancel may force early. The descriptor
     * stays open; its owner closes it.
     */
    public void transcodeVideo(String outputPath, MediaFormatStrategy formatStrategy) throws IOException {
        if (outputPath == null) {
            throw new NullPointerException("Output path cannot be null.");
        }
        if (inputFileDescriptor == null) {
            throw new IllegalStateException("Data source is not set.");
        }
        FileChannel input = new FileInputStream(inputFileDescriptor).getChannel();
        try (RandomAccessFile output = new RandomAccessFile(outputPath, "rw")) {
            output.setLength(0);
            long size = input.size();
            TrackRange videoRange = new TrackRange(input, output.getChannel(), 0, size / 2);
            TrackRange audioRange = new TrackRange(input, output.getChannel(), size / 2, size);
            // the source is not parsed, so the strategy is given no input format
            MediaFormat videoFormat = formatStrategy.createVideoOutputFormat(null);
            f = videoFormat == null ? new PassThroughTrackTranscoder(videoRange) : new VideoTrackTranscoder(videoRange);
            g = new PassThroughTrackTranscoder(audioRange);
            int reported = -1;
            while (!(f.isFinished() && g.isFinished())) {
                f.stepPipeline();
                g.stepPipeline();
                double progress = size == 0 ? 1 : (double) (videoRange.copied() + audioRange.copied()) / size;
                if ((int) (progress * 100) != reported && progressCallback != null) {
                    reported = (int) (progress * 100);
                    progressCallback.onProgress(progress);
                }
            }
        }
    }

    public interface ProgressCallback {
        /** @param progress 0 to 1 */
        void onProgress(double progress);
    }
}
