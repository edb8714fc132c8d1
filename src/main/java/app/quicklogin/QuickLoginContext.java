/*
 * Holds per-session mutable state that the login callbacks read and write; the handler posts work
 * to the main thread.
 */
package app.quicklogin;

import android.os.Handler;
import android.os.Looper;

/**
 * One operator's one-tap login session: the handler its listeners are called on, the data of the
 * last number prefetch, and the text of the last error.
 */
public final class QuickLoginContext {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String prefetchData;
    public String errorMessage;
    public String requestInfo;
}
