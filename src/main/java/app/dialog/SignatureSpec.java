/*
 * Computes a hash of a byte prefix once, at construction; equals compares the full bytes from
 * getBytes only after the hashes match, so most unequal certificates are told apart without a
 * byte-by-byte compare.
 */
package app.dialog;

import java.util.Arrays;

/**
 * A signing certificate as it is compared: two are equal when their bytes are; the hash comes
 * from the first 25 bytes.
 */
public abstract class SignatureSpec {
    private final int hash;

    protected SignatureSpec(byte[] prefix) {
        this.hash = Arrays.hashCode(prefix);
    }

    public abstract byte[] getBytes();

    @Override
    public boolean equals(Object o) {
        return o instanceof SignatureSpec && o.hashCode() == hash && Arrays.equals(getBytes(), ((SignatureSpec) o).getBytes());
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
