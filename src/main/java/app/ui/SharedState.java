/*
 * Holds process-wide statics: the default Iconics logger, a shared raw map and a class-name tag.
 */
package app.ui;

import com.mikepenz.iconics.utils.IconicsLogger;

import java.util.HashMap;

public abstract class SharedState {
    public static final IconicsLogger defaultConfig = IconicsLogger.DEFAULT;
    public static final HashMap cache = new HashMap();
    public static final String TAG = SharedState.class.getSimpleName();
}
