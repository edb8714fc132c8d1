/*
 * Wraps one deferred callback in a Runnable: kind picks the branch in run, and target, position
 * and payload are cast to whatever that branch expects. Branch 0 measures storage for the settings
 * screen and posts a CacheSizeUpdateTask through the activity's main handler. Branches 1 to 5
 * forward position and payload to a captcha error callback, three message adapters or the wallet
 * detail screen. Every other kind hands a route list to a merger. Both constructors fill the same
 * four fields and differ only in parameter order and payload type.
 */
package app.callbacks;

import android.content.Context;
import android.util.Log;

import app.dispatch.CallbackDispatcher;
import app.route.RouteListMerger;
import app.storage.ChatStorageUtils;
import app.storage.LogFileFilter;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class DispatchTask implements Runnable {
    /**
     * Branch selector for run: values 0 to 5 have their own cases, and any other value falls
     * through to the route-list default.
     */
    public final int kind;
    public final Object target;
    /**
     * Serves as the request token in branch 0, the error code in branch 1, and an index or anchor
     * position in the other branches.
     */
    public final int position;
    public final Object payload;

    public DispatchTask(Object component, int position, Serializable entry, int phase) {
        this.kind = phase;
        this.target = component;
        this.position = position;
        this.payload = entry;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Measures clearable cache and message storage, then posts the result to the main thread
                NewOtherSettingActivity activity = (NewOtherSettingActivity) target;
                Context ctx = (Context) payload;
                ExecutorService pool = NewOtherSettingActivity.backgroundExecutor;
                ArrayList<File> mediaDirs = ChatStorageUtils.getMediaDirs(ctx);
                long mediaSize = 0;
                Iterator<File> mediaIterator = mediaDirs.iterator();
                // Adds the folder size of every media directory; the loop body is empty because
                // the summing happens in the update clause.
                for (; mediaIterator.hasNext(); mediaSize += ChatStorageUtils.getFolderSize(mediaIterator.next())) {
                }
                long currentTime = System.currentTimeMillis();
                // Only log files dated before the start of the current day are counted, so a log
                // from today is excluded while one from yesterday is added.
                long dayStart = ChatStorageUtils.getDayStart(currentTime);
                long logSize = 0;
                File filesDir = ctx.getExternalFilesDir(null);
                // getExternalFilesDir returns null when external storage is unavailable, so the
                // internal files directory is used in its place.
                if (filesDir == null) {
                    filesDir = ctx.getFilesDir();
                }
                File logDir = new File(filesDir, "log/tencent/imsdk");
                File[] logFiles = logDir.listFiles(new LogFileFilter(1));
                // listFiles returns null when the directory is missing or unreadable, which leaves
                // the log size at zero.
                if (logFiles != null) {
                    logSize = 0;
                    for (File file : logFiles) {
                        long fileDate = ChatStorageUtils.getFileDate(file);
                        if (fileDate < dayStart) {
                            logSize += file.length();
                        }
                    }
                }
                long appSize = mediaSize + logSize;
                long cacheTotal = 0;
                File cacheDir = ctx.getCacheDir();
                File[] cacheFiles = cacheDir == null ? null : cacheDir.listFiles();
                if (cacheFiles != null) {
                    for (File cacheFile : cacheFiles) {
                        // Cache entries whose names start with "oat" are left out of the clearable
                        // total.
                        if (!cacheFile.getName().startsWith("oat")) {
                            cacheTotal += ChatStorageUtils.getFolderSize(cacheFile);
                        }
                    }
                }
                appSize += cacheTotal;
                appSize += ChatStorageUtils.getFolderSize(ctx.getExternalCacheDir());
                long messageStoreSize = 0;
                String sdkFileDir = ChatStorageUtils.buildUserDirName();
                // The message store is measured only when a user directory name is available;
                // otherwise it is reported as zero.
                if (!sdkFileDir.isEmpty()) {
                    File sdkDir = new File(ctx.getFilesDir(), sdkFileDir);
                    messageStoreSize = ChatStorageUtils.getFolderSize(sdkDir);
                }
                long clearCacheSize = appSize;
                long finalMessageStoreSize = messageStoreSize;
                // position travels on as the token that CacheSizeUpdateTask compares with the
                // activity's requestSeq.
                activity.mainHandler.post(new CacheSizeUpdateTask(activity, position, clearCacheSize, finalMessageStoreSize));
                return;
            }
            case 1: {
                // Branch 1 passes position as the error code and payload as the error message.
                int errorCode = position;
                String errorMessage = (String) payload;
                com.netease.nis.captcha.g_2.b_2 callback =
                        (com.netease.nis.captcha.g_2.b_2) target;
                callback.onError(errorCode, errorMessage);
                return;
            }
            case 2: {
                MessageAdapter.b((MessageAdapter) target, position, (TUIMessageBean) payload);
                return;
            }
            case 3: {
                com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.message.MessageAdapter adapter =
                        (com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.message.MessageAdapter)
                                target;
                int anchorPosition = position;
                TUIMessageBean messageBean = (TUIMessageBean) payload;
                com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.message.MessageAdapter.a(
                        adapter, anchorPosition, messageBean);
                return;
            }
            case 4: {
                com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter adapter =
                        (com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter)
                                target;
                List batch = (List) payload;
                int anchorPosition = position;
                com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter.forwardFrontTrimmed(
                        adapter, batch, anchorPosition);
                return;
            }
            case 5: {
                NoticeActivity screen = (NoticeActivity) target;
                String publishTime = (String) payload;
                int index = position;
                int initialTab = NoticeActivity.DEFAULT_INDEX;
                WalletDetailActivity.open(index, publishTime, screen);
                return;
            }
            // Any kind other than 0 to 5 treats target as a CallbackDispatcher whose own target is
            // a RouteListMerger. It logs the source index and route count under tag "p", then
            // hands the list to the merger.
            default: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) target;
                int sourceIndex = position;
                List routeBeans = (List) payload;
                RouteListMerger merger = (RouteListMerger) dispatcher.target;
                String logMessage = "route list from source " + sourceIndex + ": " + routeBeans.size() + " routes";
                Log.d("p", logMessage);
                merger.accept(routeBeans);
                return;
            }
        }
    }

    /**
     * Fills the same fields as the other constructor, taking the payload before the position.
     */
    public DispatchTask(Object component, Object entry, int position, int phase) {
        this.kind = phase;
        this.target = component;
        this.payload = entry;
        this.position = position;
    }
}
