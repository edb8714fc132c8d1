/*
 * Click handler for UpdateDialog: kind 0 dismisses it, any other kind installs an APK already
 * downloaded or starts a download. The download path switches the dialog to its progress view,
 * replaces any call held by the shared HttpManager, derives a file name from the URL, empties the
 * target folder and enqueues an UpdateDownloadCallback with the save path. The HttpManager is
 * created on first use and holds one call, so a new download always cancels the previous one.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.Locale;

import app.download.UpdateDownloadCallback;
import app.support.HttpManager;
import app.wallet.handlers.WalletActionRunnable;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public final class UpdateClickListener implements View.OnClickListener {

    public final UpdateDialog dialog;
    public final int kind;

    public UpdateClickListener(UpdateDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    /**
     * 点击后关闭对话框，或安装/开始下载更新 APK。
     */
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                UpdateDialog dialog = this.dialog;
                String str = dialog.apkPath;
                // A non-null apkPath means a file is ready, so the click installs instead of
                // downloading again; this matches the label showInstallState picks.
                if (str != null) {
                    dialog.installApk(str);
                    break;
                } else {
                    // downloading is set first so dismiss and the back key treat the dialog as
                    // busy from here on.
                    dialog.downloading = true;
                    dialog.progressText.setText("0/100");
                    dialog.progressBar.setProgress(0);
                    dialog.progressLayout.setVisibility(View.VISIBLE);
                    dialog.actionLayout.setVisibility(View.GONE);
                    dialog.iconView.setVisibility(View.GONE);
                    if (HttpManager.instance == null) {
                        HttpManager.instance = new HttpManager();
                    }
                    HttpManager httpManager = HttpManager.instance;
                    Context context = dialog.getContext();
                    String str2 = this.dialog.apkUrl;
                    Call call = httpManager.call;
                    if (call != null) {
                        call.cancel();
                    }
                    httpManager.call = null;
                    // Request.Builder.url throws IllegalArgumentException for a malformed URL;
                    // then a WalletActionRunnable of kind 14 for the dialog is posted on the
                    // manager's handler, httpManager.call stays null and nothing is enqueued.
                    try {
                        call = httpManager.client.newCall(new Request.Builder().url(str2).build());
                    } catch (IllegalArgumentException unused) {
                        httpManager.handler.post(new WalletActionRunnable(dialog, 14));
                        return;
                    }
                    httpManager.call = call;
                    HttpUrl parse = HttpUrl.parse(str2);
                    String savePath = "";
                    // Last path segment of the URL, reduced to safe file-name characters.
                    String fileName = (parse != null && !parse.pathSegments().isEmpty()
                            ? parse.pathSegments().get(parse.pathSegments().size() - 1) : "")
                            .replaceAll("[^A-Za-z0-9._-]", "_");
                    // Example: a URL ending in /dl/My App.apk yields My_App.apk; one ending in a
                    // slash gives an empty segment, which becomes update and then update.apk; .apk
                    // becomes update.apk. The suffix check below ignores case, so APP.APK is kept.
                    if (fileName.isEmpty() || fileName.startsWith(".")) {
                        fileName = "update".concat(fileName);
                    }
                    if (!fileName.toLowerCase(Locale.ROOT).endsWith(".apk")) {
                        fileName = fileName.concat(".apk");
                    }
                    // When getExternalFilesDir returns null, savePath stays empty and the download
                    // is still enqueued with it.
                    File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    if (externalFilesDir != null) {
                        String dirPath = android.support.v4.media.g_2.q(new StringBuilder()
                                .append(externalFilesDir.getPath()), File.separator, "apk");
                        File file = new File(dirPath);
                        // Every file directly inside the folder is deleted before the new
                        // download, so only one APK is kept there; delete fails without error on
                        // non-empty subfolders.
                        if (file.exists()) {
                            File[] listFiles = file.isDirectory() ? file.listFiles() : null;
                            if (listFiles != null) {
                                for (File file2 : listFiles) {
                                    file2.delete();
                                }
                            }
                        }
                        if (!file.mkdirs()) {
                            file.isDirectory();
                        }
                        savePath = android.support.v4.media.g_2.q(android.support.v4.media.g_2.v(dirPath), File.separator, fileName);
                    }
                    call.enqueue(new UpdateDownloadCallback(httpManager, dialog, savePath));
                    break;
                }
        }
    }
}
