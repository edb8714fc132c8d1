/*
 * An OkHttp callback for the update download: onResponse streams the body into savePath in 8 KB
 * chunks and posts progress through the manager's handler. On success it posts a TaskRunnable that
 * checks the APK; on failure it deletes the partial file and posts the dialog reset. Both
 * callbacks first clear manager.call under the manager's lock, and a cancelled call gets no
 * further action.
 */
package app.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.dispatch.TaskRunnable;
import app.support.HttpManager;
import app.ui.dialog.UpdateDialog;
import app.wallet.handlers.WalletActionRunnable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes a downloaded update APK to savePath, shows the progress on the dialog, and hands the
 * finished file to the package check; a failed download resets the dialog with a toast.
 */
public final class UpdateDownloadCallback implements Callback {
    /** Any kind that TaskRunnable has no case for runs its APK check. */
    public static final int CHECK_APK = -1;

    public final HttpManager manager;
    public final UpdateDialog dialog;
    public final String savePath;

    public UpdateDownloadCallback(HttpManager manager, UpdateDialog dialog, String savePath) {
        this.manager = manager;
        this.dialog = dialog;
        this.savePath = savePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        finished(call);
        // A download the dialog cancelled is not a failure to report.
        if (!call.isCanceled()) {
            manager.handler.post(new WalletActionRunnable(dialog, 14));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A blank savePath gives no file, which makes the download count as failed.
        File file = TextUtils.isEmpty(savePath) ? null : new File(savePath);
        boolean ok = false;
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful() && body != null && file != null) {
                // contentLength is -1 when the size is unknown; then no percentage is posted until
                // the final 100.
                long total = body.contentLength();
                long read = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        if (total > 0) {
                            // The product is computed in long, so large files do not overflow; for
                            // example 4096 of 8192 bytes read gives 50.
                            int percent = (int) (read * 100 / total);
                            // Posting only when the whole percent changes keeps the main thread to
                            // about 101 updates rather than one per chunk.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(percent);
                            }
                        }
                    }
                }
                ok = true;
            }
        } catch (IOException e) {
            ok = false;
        }
        // Cleared before the cancel check, so a cancelled call is also removed from manager.call.
        finished(call);
        if (call.isCanceled()) {
            return;
        }
        if (ok) {
            postProgress(100);
            manager.handler.post(new TaskRunnable(dialog, file, CHECK_APK));
        } else {
            if (file != null) {
                file.delete();
            }
            manager.handler.post(new WalletActionRunnable(dialog, 14));
        }
    }

    private void postProgress(int percent) {
        manager.handler.post(() -> {
            dialog.progressBar.setProgress(percent);
            dialog.progressText.setText(percent + "/100");
        });
    }

    private void finished(Call call) {
        synchronized (manager) {
            if (manager.call == call) {
                manager.call = null;
            }
        }
    }
}
