// Replaces the chat UI kit's screen size helper.
package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    public static int dip2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getPxByDp(float dp) {
        return dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
