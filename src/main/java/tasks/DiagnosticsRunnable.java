/*
 * Builds the export on the thread that runs it, then posts either the share step or a failure
 * toast to the main handler, since both touch the UI. Any IOException or RuntimeException while
 * writing ends in the toast alone.
 */
package tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.qcloud.tuicore.util.ToastUtil;

import diagnostics.DiagnosticReports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports the diagnostics, run on the diagnostics executor: the text report and the latest IM SDK
 * logs are packed into one zip in the app cache, which the settings screen then offers to share.
 * Nothing is uploaded.
 */
public final class DiagnosticsRunnable implements Runnable {
    public final Activity activity;
    public final Context appContext;

    public DiagnosticsRunnable(Activity activity, Context appContext) {
        this.activity = activity;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        File zip;
        try {
            zip = writeExport();
        } catch (IOException | RuntimeException e) {
            DiagnosticReports.mainHandler.post(() -> ToastUtil.toastShortMessage("导出诊断失败"));
            return;
        }
        DiagnosticReports.mainHandler.post(() -> share(zip));
    }

    private File writeExport() throws IOException {
        File dir = new File(DiagnosticReports.getDiagnosticsDir(), "export");
        // If the directory cannot be made, opening the zip below throws and the export ends in the
        // failure toast.
        dir.mkdirs();
        // Only the latest export is kept.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        // The current millisecond time keeps each export's name distinct from the one before.
        File zip = new File(dir, "diagnostics-" + System.currentTimeMillis() + ".zip");
        // try-with-resources closes the zip, and each log stream, even when a write fails; a
        // half-written zip stays until the next export clears the directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("report.txt"));
            out.write(DiagnosticReports.buildReport().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            byte[] buffer = new byte[8192];
            for (File log : DiagnosticReports.listImSdkLogFiles(appContext)) {
                // Log files go under imsdk/ by their own names; two files with the same name would
                // make putNextEntry throw ZipException, an IOException, and fail the export.
                out.putNextEntry(new ZipEntry("imsdk/" + log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    private void share(File zip) {
        // The share step is posted and may run after the screen has closed; in that case no
        // chooser is started.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            // The authority must match a FileProvider declared by the app, or getUriForFile throws
            // IllegalArgumentException; that, like a missing share target, is caught below.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", zip);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/zip");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.putExtra(Intent.EXTRA_SUBJECT, zip.getName());
            // Lets the app picked in the chooser read the zip through the content URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, "导出诊断"));
        } catch (RuntimeException e) {
            DiagnosticReports.logEvent("导出诊断失败：" + e.getClass().getSimpleName());
            ToastUtil.toastShortMessage("导出诊断失败");
        }
    }
}
