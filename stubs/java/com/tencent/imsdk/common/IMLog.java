// Replaces the IM SDK (com.tencent.imsdk): its log, written to logcat and, after initSDK, to a daily imsdk_yyyyMMdd.xlog file.
package com.tencent.imsdk.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IMLog {
    private static File logDir;

    /** Set by initSDK: the folder of the daily log files. */
    public static synchronized void setLogDir(File dir) {
        logDir = dir;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logDir == null || !(logDir.isDirectory() || logDir.mkdirs())) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        try (Writer out = new FileWriter(new File(logDir, "imsdk_" + day + ".xlog"), true)) {
            out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
            // Logging never fails the caller.
        }
    }
}
