/*
 * Keeps a certificate's full bytes for equality and passes only the first 25 to the parent for the
 * hash; copyOfRange pads a shorter array with zeros.
 */
package app.dialog;

import java.util.Arrays;

/**
 * The signing certificate of an installed package, from its bytes.
 */
public final class ByteSignature extends SignatureData {
    private final byte[] bytes;

    public ByteSignature(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
