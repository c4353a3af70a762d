// Stand-in for android-transcoder's net.ypresto.androidtranscoder.engine.VideoTrackTranscoder (not served): no codec
// here, so the video track's bytes are copied as they are.
package net.ypresto.androidtranscoder.engine;

import java.io.IOException;

public class VideoTrackTranscoder implements TrackTranscoder {
    private final TrackRange range;
    // end of the encoded track; UploadDialog's cancel sets it by this name to stop the copy
    private volatile boolean s;

    VideoTrackTranscoder(TrackRange range) {
        this.range = range;
    }

    @Override
    public boolean stepPipeline() throws IOException {
        if (s) {
            return false;
        }
        if (!range.copyChunk()) {
            s = true;
        }
        return true;
    }

    @Override
    public boolean isFinished() {
        return s;
    }
}
