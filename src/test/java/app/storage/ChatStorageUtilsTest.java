/*
 * Checks that ChatStorageUtils.cleanExpiredLogs deletes day-stamped .xlog files outside the kept
 * days. A file whose stamp is not a real date is judged by its modification time, and files with
 * other extensions are left alone. One size-format case is also checked.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatStorageUtilsTest {
    private static File log(File dir, String name) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void sdkLogsOlderThanTheRetainedDaysAreDeletedAndOtherFilesKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getExternalFilesDir can return null, so the files dir serves as the base instead.
        File base = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        File dir = new File(base, "log/tencent/imsdk");
        assertTrue(dir.mkdirs());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        long now = System.currentTimeMillis();
        // Names carry the day as yyyyMMdd, computed from now minus whole days of 86,400,000 ms.
        File today = log(dir, "imsdk_C_" + day.format(now) + ".xlog");
        File twoDaysAgo = log(dir, "imsdk_C_" + day.format(now - 2 * 86_400_000L) + ".xlog");
        File threeDaysAgo = log(dir, "imsdk_C_" + day.format(now - 3 * 86_400_000L) + ".xlog");
        File notALog = log(dir, "imsdk_C_20200101.txt");
        // 99999999 is not a real date, so this file is aged by its last-modified time, set ten
        // days back.
        File undatedOld = log(dir, "imsdk_C_99999999.xlog");
        assertTrue(undatedOld.setLastModified(now - 10 * 86_400_000L));

        // Keeping 3 days means today and two days ago stay, while three days ago goes.
        ChatStorageUtils.cleanExpiredLogs(app, 3);

        assertTrue(today.exists());
        assertTrue(twoDaysAgo.exists());
        assertFalse(threeDaysAgo.exists());
        assertTrue(notALog.exists());
        assertFalse(undatedOld.exists());
        // 1536 bytes is 1.5 KB and prints as 2 KB.
        assertEquals("2 KB", ChatStorageUtils.formatSize(1536));
    }
}
