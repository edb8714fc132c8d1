/*
 * An immutable code and payload; the payload's type depends on the code, and readers must cast it.
 */
package app.callbacks;

/**
 * A request kind with its parameters.
 */
public final class Pair {
    public final int code;
    public final Object payload;

    public Pair(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
