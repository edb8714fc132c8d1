/*
 * Loading dialog for the login screen whose dismiss also tears down pending work: it cancels the
 * current RouteRequest and drops every runnable queued on its main-thread handler.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linkoo.chat.R;
import com.mikepenz.iconics.view.IconicsImageView;
import com.calviro.im.login.newui.NewLoginActivity;

import app.route.RouteRequest;

public final class LoadingDialog extends Dialog {

    public final NewLoginActivity activity;

    public TextView messageText;
    public IconicsImageView loadingIcon;
    public LinearLayout contentLayout;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public RouteRequest task;
    /**
     * Set by dismiss and never reset here.
     */
    public boolean dismissed;

    public LoadingDialog(NewLoginActivity activity) {
        super(activity, R.style.tipDialog2);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        this.dismissed = true;
        RouteRequest t = this.task;
        if (t != null) t.cancel();
        // A null token removes all callbacks and messages on this handler, not just one.
        this.handler.removeCallbacksAndMessages(null);
        try { super.dismiss(); } catch (IllegalArgumentException ignored) { /* 窗口已移除 */ }
    }
}
