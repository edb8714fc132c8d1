/*
 * Reads the walletEventKind, walletEventResourceId and walletEventRedPacketId extras and checks
 * both ids with validId. It then opens a red-packet dialog over this invisible window, a detail
 * page (transfer 3, deposit 1, withdrawal 2) or the wallet home. When WalletManager reports server
 * type 1 it only shows a toast and finishes. Entry and exit transitions are suppressed, except
 * that finish keeps the default one once another activity has been started from here.
 */
package com.calviro.im.wallet.ui;

import app.dispatch.DispatchRunnable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;

import app.ui.layout.ViewUtils;

import app.network.WalletManager;

import app.wallet.handlers.RedPacketCallback;
import app.wallet.handlers.RedPacketDialog;

// Transparent entry that routes a wallet event from its intent extras to the matching page.
public class WalletEventActivity extends AppCompatActivity {

    /**
     * Set by startActivityForResult; Activity.startActivity also passes through that method with
     * request code -1, so any page launched from here sets it.
     */
    public boolean startedForResult;

    // Accepts only non-empty ids of at most 128 characters that are not made of dots alone.
    public static String validId(String id) {
        if (TextUtils.isEmpty(id)
            || id.length() > 128
            || id.replace(".", "").isEmpty()) {
            return null;
        }
        return id;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Set before super.attachBaseContext so the delegate already holds the mode when the
        // context is attached.
        getDelegate().setLocalNightMode(WQChatStyle.localNightMode());
        super.attachBaseContext(newBase);
    }

    @Override
    public final void finish() {
        super.finish();
        if (!startedForResult) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        startedForResult = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setTheme comes before super.onCreate so the theme is in place when the window is set up;
        // the zero transition hides the entry animation.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Draw edge to edge; outside night mode the bar icons are dark.
        int night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int flags;
        if (night == Configuration.UI_MODE_NIGHT_YES) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        // From API 29 the system may add a contrast scrim behind the bars; turning enforcement off
        // keeps them fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        String kind = getIntent().getStringExtra("walletEventKind");
        String id = validId(getIntent().getStringExtra("walletEventResourceId"));
        String dispatchCmd = validId(getIntent().getStringExtra("walletEventRedPacketId"));
        // Server type 1 blocks every route and is checked before the kind is looked at.
        if (WalletManager.getServerType() == 1) {
            ToastUtil.toastShortMessage("钱包暂未开放");
            finish();
            return;
        }
        if (kind == null) {
            kind = "";
        }
        // The red-packet extra wins over the resource id; both have already passed validId, so
        // null means missing or rejected.
        String redPacketId = dispatchCmd != null ? dispatchCmd : id;
        // A RED_PACKET_ kind without a usable id falls through to the later checks and ends on the
        // wallet home page.
        if (kind.startsWith("RED_PACKET_") && redPacketId != null) {
            // Red-packet events open a dialog; when none can be shown, closeAction runs instead.
            DispatchRunnable closeAction = new DispatchRunnable(this, 29);
            // A previous dialog whose activity is gone and that never finished is released first,
            // so it can stop blocking a new one below.
            if (RedPacketDialog.current != null && RedPacketDialog.current.isActivityGone()
                && !RedPacketDialog.current.finished) {
                RedPacketDialog.current.release();
            }
            // A finishing or destroyed host, or any dialog still registered as current, means no
            // new dialog is created.
            if (isFinishing() || isDestroyed() || TextUtils.isEmpty(redPacketId)
                || RedPacketDialog.current != null) {
                closeAction.run();
            } else {
                // Register the dialog, show a progress indicator and load the red packet.
                RedPacketDialog dialog = new RedPacketDialog(this, redPacketId, closeAction);
                RedPacketDialog.current = dialog;
                Activity host = dialog.activity;
                host.getApplication().registerActivityLifecycleCallbacks(dialog);
                WalletManager.getInstance().apiClient.listeners.add(dialog);
                dialog.busy = true;
                ViewUtils.showProgressDialog(host, "", false);
                WalletManager.getInstance().request(new RedPacketCallback(dialog, 1), new RedPacketCallback(dialog, 2), new RedPacketCallback(dialog, 3));
            }
            // This branch returns without calling finish, leaving the transparent activity in
            // place behind the dialog.
            return;
        } else if ("TRANSFER_CREATED".equals(kind) && id != null) {
            WalletDetailActivity.open(3, id, this);
        } else if ("DEPOSIT_CREDITED".equals(kind) && id != null) {
            WalletDetailActivity.open(1, id, this);
        } else if (kind.startsWith("WITHDRAWAL_") && id != null) {
            WalletDetailActivity.open(2, id, this);
        } else {
            startActivity(new Intent(this, WalletHomeActivity.class));
        }
        finish();
    }
}
