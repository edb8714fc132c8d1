// Replaces the chat UI kit's core resource ids: they point at the app's own resources.
package com.tencent.qcloud.tuicore;

public final class R {
    public static final class string {
        public static final int cancel = com.linkoo.chat.R.string.cancel;
        public static final int sure = com.linkoo.chat.R.string.sure;
    }
}
