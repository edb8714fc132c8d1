/*
 * Encrypts written bytes with a GCM cipher and forwards the ciphertext to an
 * ExactByteArrayOutputStream. Input is fed to cipher.update in slices of 256 bytes through one
 * reusable chunk buffer. close then writes the 16-byte tag from encryptFinal after all the
 * ciphertext, which is the layout DecryptInputStream expects, with the tag held back as the last
 * 16 bytes.
 */
package crypto.stream;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.IOException;
import java.io.OutputStream;

public final class EncryptOutputStream extends OutputStream {

    public final NativeGCMCipher cipher;
    public final byte[] chunk;
    public final int chunkSize;
    public boolean finished = false;
    public final ExactByteArrayOutputStream sink;
    public final byte[] tag;

    public EncryptOutputStream(ExactByteArrayOutputStream exactByteArrayOutputStream, NativeGCMCipher nativeGCMCipher) {
        this.sink = exactByteArrayOutputStream;
        this.cipher = nativeGCMCipher;
        this.tag = new byte[16];
        // The buffer is blockSize plus 256 bytes, so chunkSize is always 256 and each update has
        // one block of headroom for its output.
        int blockSize = nativeGCMCipher.getCipherBlockSize();
        byte[] buffer = new byte[blockSize + 256];
        this.chunkSize = buffer.length - blockSize;
        this.chunk = buffer;
    }

    @Override
    public void close() throws IOException {
        OutputStream outputStream = this.sink;
        try {
            byte[] tagBuffer = this.tag;
            NativeGCMCipher nativeGCMCipher = this.cipher;
            // The tag is produced and written only once. A repeated close only closes sink again.
            // destroy runs even if writing the tag fails.
            if (!this.finished) {
                this.finished = true;
                try {
                    nativeGCMCipher.encryptFinal(tagBuffer, tagBuffer.length);
                    outputStream.write(tagBuffer);
                } finally {
                    nativeGCMCipher.destroy();
                }
            }
        } finally {
            outputStream.close();
        }
    }

    @Override
    public void flush() throws IOException {
        this.sink.flush();
    }

    @Override
    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (data.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException(offset + length);
        }
        int size = this.chunkSize;
        // For example, with length 600 the loop handles two full 256-byte slices and then encrypts
        // a remainder of 88 bytes.
        int fullChunks = length / size;
        int remainder = length % size;
        for (int chunkIndex = 0; chunkIndex < fullChunks; chunkIndex++) {
            ExactByteArrayOutputStream exactByteArrayOutputStream = this.sink;
            byte[] buffer = this.chunk;
            // update writes from index 0 of chunk, and the sink receives exactly the number of
            // bytes update reports.
            exactByteArrayOutputStream.write(buffer, 0, this.cipher.update(data, offset, this.chunkSize, buffer, 0));
            offset += this.chunkSize;
        }
        if (remainder > 0) {
            ExactByteArrayOutputStream exactByteArrayOutputStream2 = this.sink;
            NativeGCMCipher nativeGCMCipher = this.cipher;
            byte[] buffer = this.chunk;
            exactByteArrayOutputStream2.write(buffer, 0, nativeGCMCipher.update(data, offset, remainder, buffer, 0));
        }
    }

    @Override
    public void write(int value) throws IOException {
        // A single byte takes the remainder path as a one-byte slice.
        write(new byte[]{(byte) value}, 0, 1);
    }
}
