/*
 * Handles the taps on the other-settings screen, with type picking the action. The actions are
 * logging out, scheduling or confirming a local chat-history clear, restarting the process,
 * closing, opening the sound or account screens, running diagnostics and clearing the cache. The
 * confirmation dialogs are built here and point back to new instances of this class: type 9's
 * dialog confirms with type 0, type 7's with type 1, and type 6's with type 10, which falls to the
 * default cache-clear branch. Every dialog's cancel button uses ShortcutClickListener type 2.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.linkoo.chat.R;
import com.calviro.im.login.newui.NewAccountListActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.profile.newui.MessageSoundActivity;
import com.calviro.im.storage.RestartActivity;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;

import app.dispatch.ShortcutClickListener;
import app.dispatch.TaskRunnable;
import app.storage.ChatStorageUtils;
import app.ui2.SessionRestorer;
import diagnostics.DiagnosticReports;
import tasks.DiagnosticsRunnable;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;

/** Shared {@link View.OnClickListener} for {@link NewOtherSettingActivity}, selected by {@code type}. */
public final class SettingsClickListener implements View.OnClickListener {

    public final int type;
    public final NewOtherSettingActivity activity;

    public SettingsClickListener(NewOtherSettingActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: {
                // The notified flag lets logout start only once: a repeated confirm returns before
                // a second TUILogin.logout. retryIfPending and the event log run first, and
                // LogoutCallback type 0 receives the result.
                if (activity.notified) {
                    return;
                }

                activity.notified = true;
                SessionRestorer.retryIfPending();
                DiagnosticReports.logEvent("退出登录");
                TUILogin.logout(new LogoutCallback(activity, 0));
                break;
            }
            case 1: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                String userDir = ChatStorageUtils.buildUserDirName();
                // Scheduling needs a user directory name that matches
                // ChatStorageUtils.userDirPattern. A null or non-matching name leads to the
                // not-logged-in toast, and nothing is stored.
                if (userDir == null || !ChatStorageUtils.userDirPattern.matcher(userDir).matches()) {
                    ToastUtil.toastShortMessage("当前未登录聊天服务，请稍后重试");
                    break;
                }

                // Adding to a new HashSet leaves the set returned by getPendingClearKeys
                // unchanged, and it makes a repeated request for the same directory leave a single
                // entry.
                java.util.Set<String> pending = new HashSet<>(ChatStorageUtils.getPendingClearKeys(activity));
                pending.add(userDir);
                // commit() writes synchronously, so the set is stored before refreshSizes and
                // showCleanupDialog run.
                activity.getSharedPreferences("wq_chat_storage", Context.MODE_PRIVATE).edit()
                        .putStringSet("pending_message_store_clear", pending).commit();
                DiagnosticReports.logEvent("已安排下次启动清理本地聊天记录");
                activity.refreshSizes();
                activity.showCleanupDialog();
                break;
            }
            case 2: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                activity.getClass();

                // Type 2 restarts the app. RestartActivity is started in a new task and given this
                // process id as main_pid, the task's activities are finished, and then the JVM
                // exits with status 0. The activity must be started first, because nothing after
                // Runtime.exit runs.
                Intent intent = new Intent(activity, RestartActivity.class);
                intent.putExtra("main_pid", android.os.Process.myPid());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finishAffinity();
                Runtime.getRuntime().exit(0);
                break;
            }
            case 3: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                activity.finish();
                break;
            }
            case 4: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                activity.getClass();

                // Types 4 and 8 only open the message sound screen and the account list screen.
                activity.startActivity(new Intent(activity, MessageSoundActivity.class));
                break;
            }
            case 5: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                ExecutorService dx = DiagnosticReports.executor;
                Context appContext = activity.getApplicationContext();
                // Type 5 passes the activity and its application context to a DiagnosticsRunnable
                // on DiagnosticReports.executor and returns at once.
                DiagnosticReports.executor.execute(new DiagnosticsRunnable(activity, appContext));
                break;
            }
            case 6: {
                long total = activity.clearCacheSize;
                // A negative clearCacheSize shows a still-calculating label instead of a size.
                // Confirming runs this class with type 10, which reaches the default branch.
                String sizeText = total < 0 ? "计算中…" : ChatStorageUtils.formatSize(total);
                new TUIKitDialog(activity).builder()
                        .setCancelable(true).setCancelOutside(true)
                        .setTitle("清理缓存")
                        .setContent("当前缓存大小：" + sizeText + "\n聊天中的图片、视频和语音会在再次查看时重新下载。确定要清理吗？")
                        .setDialogWidth(0.8f)
                        .setPositiveButton(activity.getString(R.string.sure), new SettingsClickListener(activity, 10))
                        .setNegativeButton(activity.getString(R.string.cancel), new ShortcutClickListener(2))
                        .show();
                break;
            }

            case 7: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                // A clear is already scheduled: skip the confirmation dialog.
                if (!ChatStorageUtils.getPendingClearKeys(activity).isEmpty()) {
                    activity.showCleanupDialog();
                    break;
                }

                // A size of 0 or less leaves out the size phrase, and a positive size is shown in
                // brackets through formatSize. Confirming runs type 1 above.
                String sizeText = activity.messageStoreSize > 0
                        ? "（约 " + ChatStorageUtils.formatSize(activity.messageStoreSize) + "）"
                        : "";
                new TUIKitDialog(activity).builder()
                        .setCancelable(true).setCancelOutside(true)
                        .setTitle("清理本地聊天记录")
                        .setContent("将删除本机保存的聊天消息" + sizeText
                                + "，好友、群聊和会话不受影响。服务器仍保存的消息，打开会话时会重新加载；超过服务器保存期限的旧消息删除后无法找回。\n清理会在 57 重新打开时完成。")
                        .setDialogWidth(0.8f)
                        .setPositiveButton("清理", new SettingsClickListener(activity, 1))
                        .setNegativeButton(activity.getString(R.string.cancel), new ShortcutClickListener(2))
                        .show();
                break;
            }
            case 8: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                activity.getClass();

                activity.startActivity(new Intent(activity, NewAccountListActivity.class));
                break;
            }
            case 9: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                // Type 9 only asks for confirmation; the logout itself runs in type 0.
                new TUIKitDialog(activity).builder()
                        .setCancelable(true).setCancelOutside(true)
                        .setTitle(activity.getString(R.string.logout_tip))
                        .setDialogWidth(0.75f)
                        .setPositiveButton(activity.getString(R.string.sure), new SettingsClickListener(activity, 0))
                        .setNegativeButton(activity.getString(R.string.cancel), new ShortcutClickListener(2))
                        .show();
                break;
            }

            default: {
                // Reached through type 10 from the cache dialog. The row shows a clearing label,
                // and Glide's memory cache is cleared here on the UI thread that delivers the
                // click, which Glide's clearMemory requires. The rest of the cleanup runs as
                // TaskRunnable type 6 on the background executor.
                activity.clearCacheRow.setRightValue("清理中…");
                Context appContext = activity.getApplicationContext();
                Glide.get(appContext).clearMemory();
                NewOtherSettingActivity.backgroundExecutor.execute(new TaskRunnable(activity, appContext, 6));
            }
        }
    }
}
