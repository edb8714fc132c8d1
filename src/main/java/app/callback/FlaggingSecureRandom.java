/*
 * Sets the shared VerificationCodeSender.seeded flag, under a lock on that class, on every
 * nextBytes call, then fills the array from the parent SecureRandom.
 */
package app.callback;

import java.security.SecureRandom;

import app.verify.VerificationCodeSender;

public final class FlaggingSecureRandom extends SecureRandom {
    @SuppressWarnings("FinalMethodInFinalClass")
    @Override
    public final synchronized void nextBytes(byte[] bytes) {
        synchronized (VerificationCodeSender.class) {
            if (!VerificationCodeSender.seeded) {
                VerificationCodeSender.seeded = true;
            }
        }
        super.nextBytes(bytes);
    }
}
