package app.ui;

import app.text.TextConfig;

import java.util.HashMap;

/**
 * Abstract and all-static, so it is never instantiated directly.
 */
public abstract class SharedState {
    public static final TextConfig defaultConfig = TextConfig.DEFAULT;
    public static final HashMap cache = new HashMap();
    public static final String TAG = SharedState.class.getSimpleName();
}
