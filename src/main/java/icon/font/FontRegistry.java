/*
 * Keeps a process-wide application Context, set by the first init call, and a shared typeface map.
 */
package icon.font;

import android.content.Context;

import java.util.HashMap;

public final class FontRegistry
{

    public static Context appContext;
    public static final FontRegistry INSTANCE = new FontRegistry();
    public static final HashMap typefaces = new HashMap();

    public static final void init(Context context)
    {
        if(appContext == null)
        {
            // Only the first call stores a context; later calls are ignored.
            appContext = context.getApplicationContext();
        }
    }

}
