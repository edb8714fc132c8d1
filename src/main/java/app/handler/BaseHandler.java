/*
 * A Handler bound to the given looper that also carries a kind number, fixed at construction.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the given looper; kind tells the handlers of one library apart.
 */
public class BaseHandler extends Handler {
    public final int kind;

    public BaseHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }
}
