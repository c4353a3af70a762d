// Stand-in for android-transcoder's net.ypresto.androidtranscoder.format.MediaFormatPresets (not served).
package net.ypresto.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Builds one fixed format: 960x540 AVC with surface input, 5.5 Mbit/s, 30 fps.
 */
public class MediaFormatPresets {

    private MediaFormatPresets() {
    }

    public static MediaFormat getExportPreset960x540() {
        return createAvcFormat(960, 540, 5500 * 1000);
    }

    static MediaFormat createAvcFormat(int width, int height, int bitRate) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }
}
