// Stand-in for android-transcoder's net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets (not served).
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

/**
 * Gives one preset strategy: 1280x720 AVC video whatever the input, with audio untouched.
 */
public class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    /** Video to 1280x720 AVC at 8 Mbit/s; audio passed through. */
    public static MediaFormatStrategy createAndroid720pStrategy() {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                return MediaFormatPresets.createAvcFormat(1280, 720, 8000 * 1000);
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
