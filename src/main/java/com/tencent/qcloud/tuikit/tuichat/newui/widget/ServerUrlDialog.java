/*
 * Shows a shared server route and lets the user adopt it once a latency probe succeeds. init
 * stores the trimmed name and URL, and refreshUI pushes them to the views. Views exist only after
 * onCreate, which calls refreshUI itself, so init works before or after show. refreshUI checks the
 * URL, cancels any earlier probe and starts a new one; its result is posted to the main thread,
 * where a positive delay enables OK. OK finds or saves a matching entry through ServerConfigUtils
 * and selects it, and dismiss always cancels the probe.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.util.UUID;
import java.net.URI;

import app.server.ServerConfigUtils;

/**
 * 分享线路的确认弹窗：展示名称、完整 URL，并自动测一次延迟。
 *
 * 启用时写入手动选路标记（KEY_GET_URL_LIST_BY_MANUAL）。
 */
public class ServerUrlDialog extends Dialog {

    /**
     * Bound to the main looper, so probe results are applied on the UI thread whatever thread
     * delivers them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private TextView tvName;
    private TextView tvUrl;
    private TextView tvStatus;
    private TextView btnOk;
    private TextView btnCancel;

    private boolean mCancelAble;
    private String mName;
    private String mUrl;

    /**
     * True only after a positive delay result; enable() checks it, so a click on the disabled OK
     * button does nothing.
     */
    private boolean usable;
    /**
     * Handle for the current probe, kept so that a new refresh or dismiss can cancel it.
     */
    private NetworkUtils.DelayRequest probe;

    public ServerUrlDialog(@NonNull Context context) {
        super(context);
    }

    public ServerUrlDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ServerUrlDialog(@NonNull Context context, boolean cancelable,
                           @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_server_url_message_layout_new);

        tvName = findViewById(R.id.tvName);
        tvUrl = findViewById(R.id.tvUrl);
        tvStatus = findViewById(R.id.tvStatus);
        btnOk = findViewById(R.id.btnOk);
        btnCancel = findViewById(R.id.btnCancel);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        refreshUI();
    }

    /**
     * 可作为测速目标：仅允许 https://、http://，需有主机，且无用户信息、query、fragment，路径为空或 "/"。
     */
    public static boolean isUsableRouteUrl(String raw) {
        // A null, empty or all-whitespace string fails before any parsing.
        if (raw == null || raw.trim().isEmpty()) {
            return false;
        }

        String url = raw.trim();

        try {
            // A string that URI cannot parse throws URISyntaxException, which the catch below
            // turns into false.
            URI parsed = new URI(url);

            // The scheme is lowercased, so the check ignores case; a relative reference has no
            // scheme, becomes empty and fails.
            String scheme = parsed.getScheme() == null ? "" : parsed.getScheme().toLowerCase();
            String path = parsed.getRawPath() == null ? "" : parsed.getRawPath();

            boolean isHttpScheme = scheme.equals("https") || scheme.equals("http");
            // java.net.URI leaves the host null for authorities it cannot parse as a server, such
            // as a host name containing an underscore, so those URLs are rejected.
            boolean hasHost = parsed.getHost() != null && !parsed.getHost().isEmpty();
            boolean hasNoUserInfo = parsed.getRawUserInfo() == null;
            boolean hasNoQuery = parsed.getRawQuery() == null;
            boolean hasNoFragment = parsed.getRawFragment() == null;

            // Any path segment beyond a single slash fails, so only a bare origin counts as a
            // route.
            boolean isRootPath = path.isEmpty() || path.equals("/");

            return isHttpScheme && hasHost && hasNoUserInfo && hasNoQuery && hasNoFragment && isRootPath;
        } catch (Exception ignored) {
            return false;
        }
    }

    public void init(boolean cancelAble, String name, String url) {
        this.mCancelAble = cancelAble;
        // Null becomes empty, and trimming here means the stored URL matches what isUsableRouteUrl
        // and normalized see.
        this.mName = name == null ? "" : name.trim();
        this.mUrl = url == null ? "" : url.trim();
        refreshUI();
    }

    private void refreshUI() {
        // Views are null until onCreate; onCreate calls refreshUI again once they exist.
        if (tvName == null) {
            return;
        }
        tvName.setText(TextUtils.isEmpty(mName) ? "未命名线路" : mName);
        tvUrl.setText(mUrl);
        setCancelable(mCancelAble);
        setCanceledOnTouchOutside(mCancelAble);
        // The listeners are recreated on every refresh: kind 0 for cancel and kind 1 for OK.
        btnCancel.setOnClickListener(new ServerUrlClickListener(this, 0));
        btnOk.setOnClickListener(new ServerUrlClickListener(this, 1));

        // OK is disabled at the start of each refresh, and only a positive probe result enables it
        // again.
        setUsable(false);
        if (!isUsableRouteUrl(mUrl)) {
            showStatus("地址无效", Color.parseColor("#e5484d"));
            return;
        }

        // 自动测一次
        showStatus("检测中...", Color.GRAY);
        // Any probe for a previous URL is cancelled before the new one starts.
        if (probe != null) {
            probe.cancel();
        }

        // Trailing slashes are stripped before probing, so a URL ending in "//" is probed without
        // them.
        String testBase = normalized(mUrl);
        probe = NetworkUtils.getNetworkDelayAsync(testBase, true, this::postDelayResult);
    }

    public void postDelayResult(long delay) {
        // Posting moves the result onto the main thread before any view is touched.
        main.post(() -> applyDelayResult(delay));
    }

    /**
     * 显示延迟文案；延迟 >0 方可启用。
     */
    public void applyDelayResult(long delay) {
        // Results that arrive after the dialog has closed are dropped, so a closed dialog is never
        // updated.
        if (!isShowing()) {
            return;
        }

        showStatus(NetworkUtils.delayText(delay), Color.parseColor(NetworkUtils.getColorByDelay(delay)));
        // A delay of zero or below leaves OK disabled: a delay of 120 enables it, while 0 or -1
        // does not.
        setUsable(delay > 0);
    }

    private void setUsable(boolean usable) {
        this.usable = usable;
        btnOk.setEnabled(usable);
        btnOk.setAlpha(usable ? 1.0f : 0.4f);
    }

    private void showStatus(String text, int color) {
        tvStatus.setText(text);
        tvStatus.setTextColor(color);
    }

    void onCancelClick(View view) {
        dismiss();
    }

    void onOkClick(View view) {
        enable();
    }

    private void enable() {
        if (!usable) {
            return;
        }

        String base = normalized(mUrl);

        ServerUrlBean target = null;

        // Saved entries are compared by normalized URL, so routes that differ only in trailing
        // slashes match and no duplicate is saved; null items are skipped.
        for (ServerUrlBean item : ServerConfigUtils.getServerUrlList()) {
            if (item != null && TextUtils.equals(normalized(item.url), base)) {
                target = item;
                break;
            }
        }

        if (target == null) {
            // A new entry gets a random UUID as its id and the normalized URL; an empty name falls
            // back to a default label.
            target = new ServerUrlBean();
            target.id = UUID.randomUUID().toString();
            target.name = TextUtils.isEmpty(mName) ? "分享的线路" : mName;
            target.url = base;
            ServerConfigUtils.saveServerUrl(target);
        }

        // 标记为手动选路
        Hawk.put("KEY_GET_URL_LIST_BY_MANUAL", true);
        // The matched or newly saved entry becomes the selected route.
        ServerConfigUtils.saveSelectedServerUrl(target);

        Toast.makeText(getContext(), "已启用「" + target.name + "」（手动选择）", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Both the cancel button and a successful enable come through here, so the probe is always
        // cancelled and cleared on close.
        if (probe != null) {
            probe.cancel();
        }
        probe = null;
        super.dismiss();
    }

    /**
     * Trims, then strips every trailing slash: " x/// " becomes "x", and null gives an empty
     * string.
     */
    private static String normalized(String input) {
        String s = input == null ? "" : input.trim();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
