// Replaces the chat UI kit's small helpers: process name, default group icon.
package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIThemeManager;

public class TUIUtil {
    public static String getProcessName() {
        return TUIThemeManager.getProcessName();
    }

    /** The placeholder icon of a group: one shape for every group type. */
    public static int getDefaultGroupIconResIDByGroupType(Context context, String groupType) {
        return android.R.drawable.ic_menu_agenda;
    }
}
