/*
 * Implementations load the libraries and throw CryptoInitializationException when loading fails.
 */
package app.security.nativeload;

import com.facebook.crypto.exception.CryptoInitializationException;

/**
 * Loads the native crypto libraries on first use.
 */
public interface LibraryLoader {
    void ensureLoaded() throws CryptoInitializationException;
}
