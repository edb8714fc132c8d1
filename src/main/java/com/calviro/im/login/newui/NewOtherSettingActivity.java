/*
 * Shows the "other settings" screen: a new-message reminder switch, the message sound, diagnostics
 * export, cache and message-store clearing, account switching and logout. Each row's click is
 * routed through a shared listener class that is built with this activity and a numeric action
 * code. Cache and message-store sizes start as -1, so the rows show a placeholder until the sizes
 * are known. onCreate renders those placeholders first and then queues a sequence-numbered size
 * task on a static single-thread executor. onResume re-reads the chosen sound each time the screen
 * returns.
 */
package com.calviro.im.login.newui;

import app.dispatch.CallbackDispatcher;
import app.dispatch.ShortcutClickListener;
import app.callbacks.NamedThreadFactory;
import app.callbacks.SettingsClickListener;
import app.callbacks.DispatchTask;
import app.main.support.SoundPlayer;
import app.storage.ChatStorageUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.linkoo.chat.R;
import com.orhanobut.hawk.Hawk;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewOtherSettingActivity extends BaseLightActivity {
    /**
     * Static, so every instance of this screen shares one worker thread, and queued tasks run one
     * at a time in submission order.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ProfileCommonRowView messageSoundRow;
    public ProfileCommonRowView clearCacheRow;
    public ProfileCommonRowView clearMessageStoreRow;
    /**
     * Incremented just before each background submission, and the new value is handed to that
     * task.
     */
    public int requestSeq;
    /**
     * -1 means the size is not known yet, and refreshSizes shows "计算中…" for it; 0 is a real size
     * and is formatted.
     */
    public long clearCacheSize = -1L;
    public long messageStoreSize = -1L;
    public boolean notified;

    /**
     * Cancelable with the back key but not by tapping outside the dialog; what each button does is
     * left to the listener it is given (codes 2 and 2).
     */
    public final void showCleanupDialog() {
        new TUIKitDialog(this).builder().setCancelable(true).setCancelOutside(false)
                .setTitle("已安排清理").setContent("重新打开 57 时会自动完成清理。").setDialogWidth(0.8f)
                .setPositiveButton("立即重启", new SettingsClickListener(this, 2))
                .setNegativeButton("稍后", new ShortcutClickListener(2)).show();
    }

    /**
     * Writes both size rows from the fields, so it is called again whenever a size changes; the
     * cache row always reflects clearCacheSize, while the store row can be overridden below.
     */
    public final void refreshSizes() {
        clearCacheRow.setRightValue(clearCacheSize >= 0 ? ChatStorageUtils.formatSize(clearCacheSize) : "计算中…");
        // a scheduled cleanup only finishes after a restart
        if (!ChatStorageUtils.getPendingClearKeys(this).isEmpty()) {
            // The early return keeps a known store size from replacing this label while clear keys
            // are still pending.
            clearMessageStoreRow.setRightValue("重启后完成");
            return;
        }
        clearMessageStoreRow.setRightValue(messageStoreSize >= 0 ? ChatStorageUtils.formatSize(messageStoreSize) : "计算中…");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting_new);

        // The bar settings only take effect when init() is called, so init() must stay last in
        // this chain.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarView(findViewById(R.id.status_bar_view));
        immersionBar.navigationBarColor(R.color.auth_bg_0);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.init();

        TitleBarLayout titleBarLayout = findViewById(R.id.other_setting_title_bar);
        titleBarLayout.setTitle("其它设置", ITitleBarLayout.Position.MIDDLE);
        titleBarLayout.getRightIcon().setVisibility(View.GONE);
        titleBarLayout.setOnLeftClickListener(new SettingsClickListener(this, 3));
        ProfileCommonRowView notification = findViewById(R.id.pcrv_notification);
        messageSoundRow = findViewById(R.id.pcrv_message_sound);
        clearCacheRow = findViewById(R.id.pcrv_clear_cache);
        clearMessageStoreRow = findViewById(R.id.pcrv_clear_message_store);
        // Defaults to on when the key has never been stored.
        notification.setSwitchChecked(Hawk.get("KEY_NEW_MESSAGE_REMIND", true));
        notification.setOnSwitchCheckedChangeListener(new CallbackDispatcher(notification, 3));
        messageSoundRow.setOnClickListener(new SettingsClickListener(this, 4));
        findViewById(R.id.pcrv_export_diagnostics).setOnClickListener(new SettingsClickListener(this, 5));
        clearCacheRow.setOnClickListener(new SettingsClickListener(this, 6));
        clearMessageStoreRow.setOnClickListener(new SettingsClickListener(this, 7));
        // Runs before the size task is queued, so both sizes are still -1 here and the rows show
        // the placeholder at once.
        refreshSizes();
        // the sequence number lets the background task ignore outdated runs
        int seq = ++requestSeq;
        Context app = getApplicationContext();
        // The task receives both the activity and the application context, together with the
        // sequence number it must match.
        backgroundExecutor.execute(new DispatchTask(this, app, seq, 0));
        findViewById(R.id.pcrv_switch_account).setOnClickListener(new SettingsClickListener(this, 8));
        findViewById(R.id.pcrv_logout).setOnClickListener(new SettingsClickListener(this, 9));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a sound picked on another screen shows up when the user
        // returns; a missing key passes null into getValidSoundName.
        messageSoundRow.setRightValue(SoundPlayer.getSoundDisplayName(this, SoundPlayer.getValidSoundName(Hawk.get(
                "wuquan_new_message_sound", null))));
    }
}
