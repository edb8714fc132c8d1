// Replaces the chat UI kit's log helper of one module, over android.util.Log.
package com.tencent.qcloud.tuikit.tuiconversation.commonutil;

import android.util.Log;

public class TUIConversationLog {
    private static final String PREFIX = "TUIConversationLog-";

    public static void d(String tag, String msg) { Log.d(PREFIX + tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(PREFIX + tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(PREFIX + tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(PREFIX + tag, String.valueOf(msg)); }
}
