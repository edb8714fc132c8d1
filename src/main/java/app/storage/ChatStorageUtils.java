/*
 * Manages chat SDK storage on disk: pruning dated log files, deleting and sizing directory trees,
 * formatting sizes, building the per-user directory name and listing the media folders.
 * cleanExpiredLogs combines LogFileFilter, getFileDate and getDayStart to compare each log's
 * calendar day against a cutoff day. The recursive helpers treat a null listing, from a missing
 * path or a plain file, as having no children. All methods are static, and the class holds no
 * fields beyond the two patterns.
 */
package app.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qcloud.tuicore.TUILogin;

import diagnostics.DiagnosticReports;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ChatStorageUtils {
    public static final Pattern datePattern = Pattern.compile("(\\d{8})");
    /**
     * Matches names produced by buildUserDirName: a decimal app id, an underscore, then lowercase
     * hex.
     */
    public static final Pattern userDirPattern = Pattern.compile("^[0-9]+_[0-9a-f]+$");

    public static void cleanExpiredLogs(Context context, int retainDays) {
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        File imsdkDir = new File(baseDir, "log/tencent/imsdk");
        long now = System.currentTimeMillis();
        File[] xlogFiles = imsdkDir.listFiles(new LogFileFilter(0));
        int deleted = 0;

        if (xlogFiles != null) {
            // The cutoff is local midnight retainDays-1 days back. With retainDays 3, files dated
            // two days ago survive and older ones go; retainDays 1 keeps only today.
            long retentionStart = getDayStart(now) - (retainDays - 1) * 24L * 60L * 60L * 1000L;
            boolean isDelete;
            for (File file : xlogFiles) {
                if (getFileDate(file) < retentionStart) {
                    isDelete = file.delete();

                    if (isDelete) {
                        ++deleted;
                    }

                }
            }
        }

        // Deletions made with retainDays of 1 or less happen silently, with no diagnostic event.
        if (deleted > 0 && retainDays > 1) {
            DiagnosticReports.logEvent("清理 " + deleted + " 个超过 " + retainDays + " 天的聊天 SDK 日志");
        }

    }

    public static void clearDirectory(@Nullable File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            deleteRecursively(file);
        }

    }

    /**
     * Children go first because File.delete fails on a non-empty directory; the return value
     * reflects only this file's own deletion.
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static long getFileDate(File file) {
        // find takes the first run of eight digits anywhere in the name. Strict parsing rejects
        // impossible values such as month 13, which then fall back to the file's modification day.
        Matcher matcher = datePattern.matcher(file.getName());
        if (matcher.find()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                sdf.setLenient(false);
                // The parsed value is local midnight of that day, so it compares directly with
                // getDayStart results.
                return sdf.parse(matcher.group(1)).getTime();
            } catch (ParseException ignored) {
            }
        }
        return getDayStart(file.lastModified());
    }

    public static long getDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String buildUserDirName() {
        if (!TUILogin.isUserLogined()) {
            return "";
        }
        int appid = TUILogin.getSdkAppId();
        String identifier = TUILogin.getLoginUser();
        if (appid > 0 && identifier != null && !identifier.isEmpty()) {
            // Hex-encodes the identifier's UTF-8 bytes, so app id 7 and "ab" give "7_6162". %02x
            // on a byte yields two digits even for negative bytes.
            StringBuilder hex = new StringBuilder();
            byte[] bytes = identifier.getBytes(StandardCharsets.UTF_8);

            for (byte b : bytes) {
                hex.append(String.format(Locale.US, "%02x", b));
            }

            return appid + "_" + hex;
        } else {
            return "";
        }
    }

    public static long getFolderSize(@Nullable File file) {
        if (file == null) {
            return 0L;
        }
        if (!file.exists()) {
            return 0L;
        }
        long size = 0L;
        // Only regular files add bytes; a directory counts as the sum of its contents.
        if (file.isFile()) {
            size = file.length();
            return size;
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    size += getFolderSize(f);
                }
            }
            return size;
        }
    }

    /**
     * Walks the whole tree and counts deleted files only; directories are never removed, even once
     * emptied.
     */
    public static int deleteOlderThan(File root, long cutoffTime) {
        File[] children = root.listFiles();
        if (children == null) {
            return 0;
        }

        int deleted = 0;

        for (File child : children) {
            if (child.isDirectory()) {
                deleted += deleteOlderThan(child, cutoffTime);

                continue;
            }

            if (child.lastModified() < cutoffTime && child.delete()) {
                ++deleted;
            }
        }

        return deleted;
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        } else if (bytes < 1048576L) {
            // Rounds to whole units, so 1536 bytes shows as 2 KB; only gigabytes keep one decimal.
            return Math.round((double) bytes / 1024.0D) + " KB";
        } else {
            return bytes < 1073741824L ? Math.round((double) bytes / 1048576.0D) + " MB" : String.format(Locale.US, "%.1f GB", (double) bytes / 1.073741824E9D);
        }
    }

    public static ArrayList getMediaDirs(Context context) {
        File filesDir = context.getFilesDir();
        ArrayList dirs = new ArrayList();
        String[] dirNames = new String[]{"image", "video", "record", "file", "media"};

        // Paths are built without checking that they exist.
        for (String dirName : dirNames) {
            dirs.add(new File(filesDir, dirName));
        }

        return dirs;
    }

    @NonNull
    public static HashSet getPendingClearKeys(@NonNull Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("wq_chat_storage", Context.MODE_PRIVATE);
        Set<String> saved = prefs.getStringSet("pending_message_store_clear", (Set) null);
        // Copies the stored set because the one SharedPreferences returns must not be modified; a
        // missing key gives an empty set.
        return saved == null ? new HashSet<>() : new HashSet<>(saved);
    }
}
