/*
 * Two fixed SignatureSpec constants built from KeyBytes; the private constructor keeps the class
 * from being instantiated.
 */
package app.dialog;

/**
 * The release and debug signing keys of Play services. Their bytes are not part of this build:
 * both are empty, so no package matches them.
 */
public final class KnownKeys {
    public static final SignatureSpec primary = new KeyBytes(new byte[0]);
    public static final SignatureSpec secondary = new KeyBytes(new byte[0]);

    private KnownKeys() {
    }
}
