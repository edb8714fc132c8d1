/*
 * Decrypts a byte-array stream with a GCM cipher. Reads go through a TailBufferInputStream that
 * withholds the final 16 bytes, and each chunk is decrypted in place by cipher.update. When the
 * underlying data ends, or on close, finish hands the withheld bytes to decryptFinal as the tag
 * and destroys the cipher. Only bulk reads work: the single-byte read, mark and reset all throw,
 * so skip also decrypts through the bulk read.
 */
package crypto.stream;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptInputStream extends InputStream {

    public final NativeGCMCipher cipher;
    public boolean finished = false;
    public byte[] skipBuffer;
    public final TailBufferInputStream tailStream;

    public DecryptInputStream(ByteArrayInputStream inputStream, NativeGCMCipher nativeGCMCipher) {
        this.tailStream = new TailBufferInputStream(inputStream);
        this.cipher = nativeGCMCipher;
    }

    /**
     * Runs at most once. It requires the full 16-byte tail to have been held back, passes it to
     * decryptFinal, and calls destroy even if that step throws.
     */
    public final void finish() throws IOException {
        NativeGCMCipher nativeGCMCipher = this.cipher;
        if (!this.finished) {
            this.finished = true;
            try {
                TailBufferInputStream tailBufferInputStream = this.tailStream;
                // pending reaches tailSize only when the input held at least 16 bytes; for a
                // shorter input the reader has received nothing, and this check fails.
                if (tailBufferInputStream.pending != tailBufferInputStream.tailSize) {
                    throw new IOException("Not enough tail data");
                }
                byte[] tag = tailBufferInputStream.tail;
                nativeGCMCipher.decryptFinal(tag, tag.length);
            } finally {
                nativeGCMCipher.destroy();
            }
        }
    }

    @Override
    public int available() throws IOException {
        return this.tailStream.available();
    }

    @Override
    public void close() throws IOException {
        InputStream inputStream = this.tailStream;
        try {
            // Tag verification runs before the underlying stream is closed, and the stream is
            // closed even if verification throws.
            finish();
        } finally {
            inputStream.close();
        }
    }

    @Override
    public void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long count) throws IOException {
        // Skipping decrypts and discards data in chunks of at most 256 bytes, so the cipher state
        // advances exactly as a real read would; for example, skip(600) reads 256, 256 and then
        // 88.
        if (this.skipBuffer == null) {
            this.skipBuffer = new byte[256];
        }
        long remaining = count;
        long skipped = 0;
        while (remaining > 0) {
            int chunkLength = (int) Math.min(remaining, 256L);
            int read = read(this.skipBuffer, 0, chunkLength);
            if (read < 0) {
                break;
            }
            long readCount = read;
            skipped += readCount;
            remaining -= readCount;
        }
        // A count of zero or less, or a skip at end of data, returns -1 instead of 0.
        if (skipped == 0) {
            return -1L;
        }
        return skipped;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (buffer.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException(offset + length);
        }
        int read = this.tailStream.read(buffer, offset, length);
        if (read == -1) {
            // End of data triggers tag verification at once, so a tampered stream fails on this
            // read rather than at close.
            finish();
            return -1;
        }
        // Plaintext overwrites the ciphertext just read in the caller's buffer, and the count
        // returned by update is passed back.
        return this.cipher.update(buffer, offset, read, buffer, offset);
    }
}
