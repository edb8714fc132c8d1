/*
 * ALL is the array that package signatures are compared with through SignatureSpec.equals; the
 * private constructor blocks instances.
 */
package app.dialog;

/**
 * The certificates that the store and Play services packages are signed with. Their bytes are not
 * part of this build: the one entry is empty, so no installed package matches it.
 */
public final class KnownSignatures {
    public static final SignatureData[] ALL = {new ByteSignature(new byte[0])};

    private KnownSignatures() {
    }
}
