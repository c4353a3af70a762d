// Stand-in for android-transcoder's engine-internal track transcoder type (not served): one track's share of the
// copy that MediaTranscoderEngine runs.
package net.ypresto.androidtranscoder.engine;

import java.io.IOException;

interface TrackTranscoder {
    /** Copies the next chunk; false when there was nothing left to do. */
    boolean stepPipeline() throws IOException;

    boolean isFinished();
}
