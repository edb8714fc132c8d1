/*
 * Returns its internal array, without copying, only when the count of bytes written equals the
 * array's current length; any other count throws, so the stream must be sized to the exact output
 * length.
 */
package crypto.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ExactByteArrayOutputStream extends ByteArrayOutputStream {

    public ExactByteArrayOutputStream(int size) {
        super(size);
    }

    public final byte[] exactBytes() throws IOException {
        if (this.buf.length == this.count) {
            return this.buf;
        }
        throw new IOException("Size supplied is too small");
    }
}
