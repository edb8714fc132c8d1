/*
 * Adds no behavior; it only passes the hash prefix up to SignatureSpec.
 */
package app.dialog;

/**
 * A known signing certificate that an installed package's signature is matched against.
 */
public abstract class SignatureData extends SignatureSpec {
    protected SignatureData(byte[] prefix) {
        super(prefix);
    }
}
