/*
 * Tests the encrypting output stream and the decrypting input stream on the JVM with a fake cipher
 * in place of the native GCM one. Data written in two chunks and closed comes out as the XORed
 * bytes followed by a 16-byte tag. Reading it back in 100-byte pieces gives the plain bytes, while
 * the last 16 bytes are held back and checked as the tag. A flipped tag bit must raise
 * NativeGCMCipherException, input shorter than a tag must fail with "Not enough tail data", and a
 * successful read must destroy the cipher once.
 */
package crypto.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.facebook.crypto.cipher.NativeGCMCipher;
import com.facebook.crypto.cipher.NativeGCMCipherException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CipherStreamsTest {
    /** The native cipher doesn't load on a JVM: a keyed XOR whose 16-byte tag is a digest of the plain text. */
    private static final class XorCipher extends NativeGCMCipher {
        /**
         * The XOR itself works the same both ways, but the digest must always see plain bytes;
         * this flag picks which side of the XOR is plain.
         */
        private final boolean encrypt;
        private final MessageDigest digest;
        /**
         * Counts destroy calls so the test can check that the input stream releases the cipher
         * exactly once.
         */
        int destroyed;

        XorCipher(boolean encrypt) throws Exception {
            super(() -> { });
            this.encrypt = encrypt;
            this.digest = MessageDigest.getInstance("SHA-256");
        }

        @Override
        public int getCipherBlockSize() {
            return 16;
        }

        @Override
        public int update(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
            for (int i = 0; i < length; i++) {
                // When decrypting, the input is un-XORed first. For example, plain 0x07 encrypts
                // to 0x5d, and 0x5d ^ 0x5a gives back 0x07, so both directions feed the same bytes
                // to the digest.
                byte plain = encrypt ? in[inOffset + i] : (byte) (in[inOffset + i] ^ 0x5a);
                digest.update(plain);
                out[outOffset + i] = encrypt ? (byte) (plain ^ 0x5a) : plain;
            }
            // Every input byte is output at once, so the streams never wait on cipher buffering.
            return length;
        }

        @Override
        public void encryptFinal(byte[] tag, int length) {
            // Copies the first length bytes of the 32-byte SHA-256 result; the streams ask for 16,
            // as the 616-byte result shows.
            System.arraycopy(digest.digest(), 0, tag, 0, length);
        }

        @Override
        public void decryptFinal(byte[] tag, int length) throws NativeGCMCipherException {
            // Only the first length bytes of the digest and the tag are compared, so a change in
            // any of those tag bytes throws.
            if (!Arrays.equals(Arrays.copyOf(digest.digest(), length), Arrays.copyOf(tag, length))) {
                throw new NativeGCMCipherException("tag mismatch");
            }
        }

        @Override
        public void destroy() {
            destroyed++;
        }
    }

    private static byte[] encrypt(byte[] plain) throws Exception {
        // The capacity leaves room for the data plus the 16-byte tag.
        ExactByteArrayOutputStream sink = new ExactByteArrayOutputStream(plain.length + 16);
        EncryptOutputStream out = new EncryptOutputStream(sink, new XorCipher(true));
        // Writing in two calls, split at 300, checks that output across writes joins up; plain
        // must hold at least 300 bytes.
        out.write(plain, 0, 300);
        out.write(plain, 300, plain.length - 300);
        out.close();
        // The second close must neither throw nor append a second tag, which the 616-byte length
        // checks.
        out.close();
        return sink.exactBytes();
    }

    private static byte[] decrypt(byte[] sealed, XorCipher cipher) throws IOException {
        DecryptInputStream in = new DecryptInputStream(new ByteArrayInputStream(sealed), cipher);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // With 100-byte reads, 616 sealed bytes give six full reads of plain data, and the 16 tag
        // bytes never reach the caller.
        byte[] buffer = new byte[100];
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            plain.write(buffer, 0, n);
        }
        in.close();
        return plain.toByteArray();
    }

    @Test
    public void dataWrittenInChunksReadsBackWhileTheTagIsHeldBackAndChecked() throws Exception {
        byte[] plain = new byte[600];
        for (int i = 0; i < plain.length; i++) {
            // i * 7 wraps within a byte, giving a varied pattern rather than all zeros.
            plain[i] = (byte) (i * 7);
        }
        byte[] sealed = encrypt(plain);
        // 600 data bytes plus the 16-byte tag.
        assertEquals(616, sealed.length);
        XorCipher cipher = new XorCipher(false);
        assertArrayEquals(plain, decrypt(sealed, cipher));
        assertEquals(1, cipher.destroyed);

        // The last byte belongs to the tag, so flipping its low bit must fail the tag check and
        // leave the data bytes untouched.
        sealed[sealed.length - 1] ^= 1;
        assertThrows(NativeGCMCipherException.class, () -> decrypt(sealed, new XorCipher(false)));
        // Ten bytes are fewer than one 16-byte tag, so the stream cannot even split off a tail.
        IOException shortInput = assertThrows(IOException.class, () -> decrypt(new byte[10], new XorCipher(false)));
        assertEquals("Not enough tail data", shortInput.getMessage());
    }
}
