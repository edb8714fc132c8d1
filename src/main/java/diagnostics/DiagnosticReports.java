/*
 * Collects local diagnostics under the app cache directory and turns them into a plain-text
 * report. Events are timestamped, flattened to one line and queued on a single-thread executor.
 * Crashes are written synchronously as separate files, plus a summary line appended directly to
 * the shared events log. buildReport reads back account and server state, the events log and each
 * retained crash file, then joins them with newlines. appContext must be set before use: logEvent
 * and recordCrash return silently without it, while getDiagnosticsDir and everything built on it
 * dereference it.
 */
package diagnostics;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callbacks.NamedThreadFactory;
import app.server.ServerConfigUtils;
import app.storage.LogFileFilter;
import app.wallet.handlers.WalletActionRunnable;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.calviro.im.bean.UserInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuigroup.classicui.widget.c_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.account.AccountTypes;

/**
 * 诊断报告构建、事件/崩溃记录与本地 IM SDK 日志收集。
 *
 * <ul>
 *   <li>事件日志纯追加写入，超过 {@link #rotate_policy} 后裁剪为约一半大小，磁盘占用有界</li>
 *   <li>事件写入提交到单线程串行执行器</li>
 * </ul>
 */
public abstract class DiagnosticReports {

    public static Context appContext;

    /** 单线程串行执行器：事件写入在此排队。 */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String events_path ="events.log";
    /**
     * 256 KiB threshold; trimming keeps roughly the newest half, i.e. at most 131072 bytes.
     */
    private static final int rotate_policy = 256 * 1024;

    private static final String crashes_dir = "crashes";
    private static final int max_crash_files = 5;

    public static File getDiagnosticsDir() {
        // The directory sits under the cache dir, so its contents can be cleared by the system;
        // the mkdirs result is ignored and callers cope with missing files.
        File dir = new File(appContext.getCacheDir(), "wq-diagnostics");
        dir.mkdirs();
        return dir;
    }

    /**
     * 采集本地 IM SDK 日志：`getExternalFilesDir(null)/log/tencent/imsdk/` 下经过滤、排序后的前 2 个文件。
     */
    public static ArrayList<File> listImSdkLogFiles(Context context) {
        ArrayList<File> result = new ArrayList<>();
        File base = context.getExternalFilesDir(null);
        // With no external storage available the result is empty.
        if (base == null) {
            return result;
        }
        File logDir = new File(base, "log/tencent/imsdk");
        File[] candidates = logDir.listFiles(new LogFileFilter(4));
        // listFiles returns null when the directory is missing or unreadable, which also yields an
        // empty list.
        if (candidates == null) {
            return result;
        }
        Arrays.sort(candidates, new c_2(3));
        // Caps the result at two files, taken from the front of the sorted order.
        for (int i = 0; i < candidates.length && i < 2; i++) {
            result.add(candidates[i]);
        }
        return result;
    }

    /** 列出 crashes 目录下经过滤并排序的崩溃文件。 */
    public static ArrayList<File> listCrashFiles() {
        ArrayList<File> result = new ArrayList<>();
        File dir = new File(getDiagnosticsDir(), crashes_dir);
        File[] files = dir.listFiles(new LogFileFilter(2));
        if (files == null) {
            return result;
        }
        Arrays.sort(files, new c_2(4));
        result.addAll(Arrays.asList(files));
        return result;
    }

    public static String formatTimestamp(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and this runs on
        // both the executor and crashing threads; the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    /** 覆盖写整个文件，内部自己管 FileOutputStream 资源关闭。 */
    public static void writeFileBytes(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(data);
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        try (FileInputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // Reads the whole file into memory in 8192-byte chunks.
            while ((length = input.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        }
    }

    /**
     * Static synchronized locks the class, so appends and trims from the executor and a crashing
     * thread cannot interleave.
     */
    public static synchronized void appendToLogFile(File file, String line) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            return;
        }
        if (file.length() > rotate_policy) {
            try {
                byte[] data = readFileBytes(file);
                if (data.length > rotate_policy / 2) {
                    // Example: a 300000-byte file gives keep = 300000 - 131072 = 168928, then keep
                    // advances until the previous byte is a newline, so the kept tail starts on a
                    // whole line.
                    int keep = data.length - rotate_policy / 2;
                    // If no newline is found, keep reaches data.length and the file is rewritten
                    // empty.
                    while (keep < data.length && data[keep - 1] != '\n') {
                        keep++;
                    }
                    data = Arrays.copyOfRange(data, keep, data.length);
                }
                writeFileBytes(file, data);
            } catch (IOException ignored) {
                // 轮转失败不影响本次写入
            }
        }
    }

    /**
     * 删除文件或整个目录及其所有子内容（含子目录）。先递归清空子项，最后删自身。
     */
    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, so a file skips straight to its own delete;
        // delete results are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** 事件入口：把带时间戳的事件行提交到串行执行器。 */
    public static void logEvent(String event) {
        // Events logged before appContext is set are dropped.
        if (appContext == null) {
            return;
        }
        // Newlines become spaces so each event is exactly one line, which the trimming in
        // appendToLogFile relies on to cut at line boundaries; a null event logs just the
        // timestamp.
        String line = formatTimestamp(new Date()) + " " + (event == null ? "" : event.replace('\n', ' ')) + "\n";
        executor.execute(new WalletActionRunnable(line, 19));
    }

    /**
     * 组装纯文本诊断报告。
     */
    public static String buildReport() {
        ArrayList<String> lines = AccountTypes.listOf("== 诊断报告 ==");

        lines.add("生成时间: " + formatTimestamp(new Date()) + " (" + TimeZone.getDefault().getID() + ")");
        lines.add("版本: " + "2.21 (2026120106)");
        lines.add("系统: Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")，机型 " + Build.MANUFACTURER + " " + Build.MODEL + "，语言 " + Locale.getDefault().toLanguageTag());

        UserInfo userInfo = UserInfo.getInstance();
        String account = userInfo == null ? null : userInfo.getUserId();
        // A null user info or an empty user id both print the placeholder.
        lines.add("账号: " + ((account == null || account.isEmpty()) ? "(无)" : account) + "，聊天已登录: " + (TUILogin.isUserLogined() ? "是" : "否"));

        boolean manual = ServerConfigUtils.isGetUrlListByManual();
        ServerUrlBean selectedServer = ServerConfigUtils.getSelectedServerUrl();
        lines.add("线路模式: " + (manual ? "手动" : "自动") + "，当前: " + selectedServer.name + " " + selectedServer.url);
        for (ServerUrlBean url : ServerConfigUtils.getDefaultServerUrlList()) {
            if (url != null) {
                lines.add(formatServerLine(url, selectedServer, false));
            }
        }
        // Servers from the default list are marked non-custom and entries from this list custom;
        // null entries are skipped in both.
        for (ServerUrlBean url : (List<ServerUrlBean>) ServerConfigUtils.getServerUrlList()) {
            if (url != null) {
                lines.add(formatServerLine(url, selectedServer, true));
            }
        }

        lines.add("");
        lines.add("== 最近事件 ==");
        String eventsText = "";
        try {
            File eventsFile = new File(getDiagnosticsDir(), events_path);
            if (eventsFile.exists()) {
                // trim drops the final newline so the section ends cleanly when joined.
                eventsText = new String(readFileBytes(eventsFile), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException ignored) {
            // 降级为空（无）
        }
        lines.add(eventsText.isEmpty() ? "(无)" : eventsText);

        lines.add("");
        lines.add("== 最近崩溃 ==");
        ArrayList<File> crashes = listCrashFiles();
        // The placeholder appears only when there are no crash files; a file that fails to read
        // still adds an empty line.
        if (crashes.isEmpty()) {
            lines.add("(无)");
        }
        for (File crash : crashes) {
            String crashText = "";
            try {
                if (crash.exists()) {
                    crashText = new String(readFileBytes(crash), StandardCharsets.UTF_8).trim();
                }
            } catch (IOException ignored) {
            }
            lines.add(crashText);
        }
        return TextUtils.join("\n", lines);
    }

    public static String formatServerLine(ServerUrlBean server, ServerUrlBean selected, boolean custom) {
        // A server is current only when its non-null url equals the selected url, so a null url is
        // never marked current.
        boolean current = server.url != null && server.url.equals(selected.url);
        return "  - " + server.name + " " + server.url
                + (custom ? " (自定义)" : "")
                + (current ? " [当前]" : "");
    }

    public static void recordCrash(Thread thread, Throwable throwable) throws IOException {
        if (appContext == null) {
            return;
        }
        // One timestamp is shared by the report header, the file name and the events line so they
        // match.
        Date crashTime = new Date();
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        String content = "崩溃 " + formatTimestamp(crashTime) + "，版本 " + "2.21 (2026120106)"
                + "，线程 " + thread.getName() + "\n" + writer;

        File dir = new File(getDiagnosticsDir(), crashes_dir);
        dir.mkdirs();
        // Millisecond-resolution file names; two crashes in the same millisecond would overwrite
        // one file.
        String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(crashTime) + ".txt";
        writeFileBytes(new File(dir, fileName), content.getBytes(StandardCharsets.UTF_8));

        // 只保留排序后的前 max_crash_files 个崩溃文件，其余删除。
        ArrayList<File> crashes = listCrashFiles();
        // Everything from index 5 onward in the sorted order is deleted; for example, with 7 files
        // indices 5 and 6 are removed, and which crashes those are depends on the comparator.
        for (int i = max_crash_files; i < crashes.size(); i++) {
            crashes.get(i).delete();
        }

        File eventsFile = new File(getDiagnosticsDir(), events_path);
        // Appended directly on the crashing thread rather than queued on the executor, so the line
        // is written before the handler returns.
        appendToLogFile(eventsFile, formatTimestamp(crashTime) + " 崩溃："
                + throwable.getClass().getName() + ": " + throwable.getMessage() + "\n");
    }
}
