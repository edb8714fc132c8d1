/*
 * Holds the account values in static volatile fields, so a write on one thread is seen by the next
 * read on any other.
 */
package app.util;

/**
 * The HTTP DNS account that the config request names: user id, access key and token.
 */
public final class LoadingDialog {
    public static volatile String uid;
    public static volatile String accessKey;
    public static volatile String token;

    private LoadingDialog() {
    }
}
