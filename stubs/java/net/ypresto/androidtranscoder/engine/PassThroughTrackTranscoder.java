// Stand-in for android-transcoder's net.ypresto.androidtranscoder.engine.PassThroughTrackTranscoder (not served):
// copies its track's bytes unchanged.
package net.ypresto.androidtranscoder.engine;

import java.io.IOException;

public class PassThroughTrackTranscoder implements TrackTranscoder {
    private final TrackRange range;
    // end of the track; UploadDialog's cancel sets it by this name to stop the copy
    private volatile boolean i;

    PassThroughTrackTranscoder(TrackRange range) {
        this.range = range;
    }

    @Override
    public boolean stepPipeline() throws IOException {
        if (i) {
            return false;
        }
        if (!range.copyChunk()) {
            i = true;
        }
        return true;
    }

    @Override
    public boolean isFinished() {
        return i;
    }
}
