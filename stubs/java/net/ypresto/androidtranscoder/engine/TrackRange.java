// Part of the android-transcoder stand-in (net.ypresto.androidtranscoder, not served): the byte range of the
// source one track transcoder copies to the same place in the output.
package net.ypresto.androidtranscoder.engine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

final class TrackRange {
    private final FileChannel input;
    private final FileChannel output;
    private final ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
    private final long start;
    private final long end;
    private long position;

    TrackRange(FileChannel input, FileChannel output, long start, long end) {
        this.input = input;
        this.output = output;
        this.start = start;
        this.end = end;
        this.position = start;
    }

    /** Copies the next chunk; false once the range is fully copied. */
    boolean copyChunk() throws IOException {
        if (position < end) {
            buffer.clear();
            buffer.limit((int) Math.min(buffer.capacity(), end - position));
            int read = input.read(buffer, position);
            if (read < 0) {
                throw new IOException("Source ended at " + position + " of " + end);
            }
            buffer.flip();
            long at = position;
            while (buffer.hasRemaining()) {
                at += output.write(buffer, at);
            }
            position = at;
        }
        return position < end;
    }

    long copied() {
        return position - start;
    }
}
