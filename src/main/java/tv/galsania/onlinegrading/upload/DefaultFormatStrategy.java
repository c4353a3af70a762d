/*
 * Chooses the output format for MediaTranscoder.transcode: every video goes to the library's
 * 960x540 export preset whatever its input format, and no audio output format is given.
 */
package tv.galsania.onlinegrading.upload;

import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatPresets;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

class DefaultFormatStrategy implements MediaFormatStrategy {
    final MediaTranscoder transcoder;

    DefaultFormatStrategy(MediaTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public MediaFormat createVideoOutputFormat(final MediaFormat inputFormat) {
        return MediaFormatPresets.getExportPreset960x540();
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        return null;
    }
}
