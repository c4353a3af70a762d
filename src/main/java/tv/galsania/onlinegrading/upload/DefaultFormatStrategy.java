package tv.galsania.onlinegrading.upload;

import android.media.MediaFormat;

class DefaultFormatStrategy implements net.ypresto.androidtranscoder.format.MediaFormatStrategy {
    final MediaTranscoder transcoder;

    DefaultFormatStrategy(MediaTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public MediaFormat createVideoOutputFormat(final MediaFormat inputFormat) {
        return net.ypresto.androidtranscoder.format.MediaFormatPresets.getExportPreset960x540();
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        return null;
    }
}
