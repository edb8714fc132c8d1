/*
 * Wraps a key byte array: SignatureSpec gets a 25-byte prefix copy, getBytes the full array.
 */
package app.dialog;

import java.util.Arrays;

public final class KeyBytes extends SignatureSpec {
    public final byte[] bytes;

    public KeyBytes(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override public final byte[] getBytes() {return bytes;}
}
