/*
 * Update prompt that also tracks its own download: apkUrl feeds the download started by
 * UpdateClickListener, apkPath marks a finished file, and showInstallState returns the view from
 * progress to the action button. Closing the dialog, by dismiss or the back key, cancels the call
 * held by the shared HttpManager while downloading is true, and forceUpdate makes the back key do
 * nothing.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

import java.io.File;

import app.support.DownloadListener;
import app.support.HttpManager;
import app.wallet.handlers.DialogConfirmListener;
import diagnostics.DiagnosticReports;
import app.update.AppConfig;

import okhttp3.Call;

public final class UpdateDialog extends Dialog implements DownloadListener {
    public final BaseLightActivity activity;
    public TextView titleText;
    public ProgressBar progressBar;
    public TextView progressText;
    public ImageView iconView;
    public TextView actionText;
    public LinearLayout progressLayout;
    public LinearLayout actionLayout;

    public String apkUrl;
    /**
     * Non-null once an APK file is available; it selects install over download in both
     * showInstallState and UpdateClickListener.
     */
    public String apkPath;
    public boolean forceUpdate;
    public boolean downloading;

    public UpdateDialog(BaseLightActivity activity) {
        super(activity, R.style.tipDialog2);
        this.activity = activity;
    }

    public void installApk(String path) {
        BaseLightActivity context = this.activity;
        int configValue = AppConfig.value;
        try {
            // The authority is the package name plus .FileProvider and must match a provider
            // declared for the app; a path outside that provider's roots makes getUriForFile
            // throw, which the catch below turns into a log entry and a toast.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".FileProvider",
                    new File(path)
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mime = "application/vnd.android.package-archive";

            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer runs in another app, so it needs this read grant to open the content
            // URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception throwable) {
            DiagnosticReports.logEvent("打开安装程序失败：" + throwable.getClass().getSimpleName());
            ToastUtil.toastShortMessage("无法打开安装程序");
        }
    }

    public void showInstallState() {
        this.downloading = false;
        this.progressLayout.setVisibility(View.GONE);
        this.actionLayout.setVisibility(View.VISIBLE);
        // A forced update hides the icon view and leaves only the action button.
        this.iconView.setVisibility(this.forceUpdate ? View.GONE : View.VISIBLE);
        this.actionText.setText(this.apkPath != null ? "安装" : "点击升级");
    }

    @Override
    public void dismiss() {
        // The shared call is only cancelled while downloading is true; otherwise whatever
        // httpManager.call holds is left alone.
        super.dismiss();
        if (this.downloading) {
            if (HttpManager.instance == null) {
                HttpManager.instance = new HttpManager();
            }
            HttpManager httpManager = HttpManager.instance;
            Call call = httpManager.call;
            if (call != null) {
                call.cancel();
            }
            httpManager.call = null;
        }
        this.downloading = false;
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.forceUpdate) {
            return true;
        }
        // While downloading, back opens a confirmation whose positive button goes to
        // DialogConfirmListener kind 1; the negative one just closes the alert and the download
        // continues.
        if (this.downloading) {
            new AlertDialog.Builder(getContext())
                    .setTitle("取消下载")
                    .setMessage("正在下载，是否取消下载")
                    .setPositiveButton("确定", new DialogConfirmListener(this, 1))
                    .setNegativeButton("取消",null)
                    .show();
            return true;
        } else {
            dismiss();
            return true;
        }
    }

}
