// Stand-in for android-transcoder's net.ypresto.androidtranscoder.format.MediaFormatStrategy (not served).
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    /** Output format of the video track, or null to pass the track through. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /** Output format of the audio track, or null to pass the track through. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
