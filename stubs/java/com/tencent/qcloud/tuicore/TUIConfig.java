// Replaces the chat UI kit's global configuration (context, host type, download folder).
package com.tencent.qcloud.tuicore;

import android.content.Context;

import java.io.File;

public class TUIConfig {
    private static int hostType;

    public static Context getAppContext() {
        return ServiceInitializer.getAppContext();
    }

    public static void setAppContext(Context context) {
        ServiceInitializer.setAppContext(context);
    }

    public static int getTUIHostType() {
        return hostType;
    }

    public static void setTUIHostType(int type) {
        hostType = type;
    }

    public static String getImageDownloadDir() {
        Context context = getAppContext();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "image/download");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
