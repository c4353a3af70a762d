package tv.galsania.onlinegrading.upload;

import android.media.MediaFormat;

class DefaultFormatStrategy implements d.a.a.c.f_2 {
    final MediaTranscoder transcoder;

    DefaultFormatStrategy(MediaTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public MediaFormat a(final MediaFormat inputFormat) {
        return d.a.a.c.e_2.a();
    }

    @Override
    public MediaFormat b(MediaFormat inputFormat) {
        return null;
    }
}
