/*
 * Loads the conceal native library on demand and reports whether loading succeeded, keeping the
 * result and any link error for later calls.
 */
package app.security.nativeload;

import com.facebook.crypto.exception.CryptoInitializationException;

public final class NativeLoader implements LibraryLoader {

    public static final NativeLibList LIBRARIES;

    // Libraries are only loaded while this flag is set; otherwise the last result is returned.
    public boolean pending;

    public boolean loaded;

    /**
     * Volatile, so the stored error is visible to readers outside the lock.
     */
    public volatile UnsatisfiedLinkError loadError;

    static {
        NativeLibList libraries = new NativeLibList();
        libraries.add("conceal");
        LIBRARIES = libraries;
    }

    public final synchronized void ensureLoaded() throws CryptoInitializationException {
        // If pending was never set, loaded stays false and the exception carries a null cause.
        if (!loadLibraries()) {
            throw new CryptoInitializationException(loadError);
        }
    }

    public final synchronized boolean loadLibraries() {
        if (!pending) {
            return loaded;
        }

        try {
            for (final String lib : LIBRARIES) {
                System.loadLibrary(lib);
            }
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loadError = e;
            loaded = false;
        }

        // Cleared after both success and failure, so a failed load is not retried until pending is
        // set again.
        pending = false;
        return loaded;
    }
}
