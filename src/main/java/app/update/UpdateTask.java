/*
 * Routes a version check result. A failed check toasts only in mode 1. In mode 1, an answer that
 * isNewer rejects toasts that there is nothing new. Every other answer goes to the dispatcher's
 * showUpgradeIfNeeded, which in mode 0 receives it unfiltered.
 */
package app.update;


import app.connection.TaskDispatcher;

import com.chen.apilibrary.bean.VersionBean;
import com.tencent.qcloud.tuicore.util.ToastUtil;

/**
 * Result of a version check. Mode 0 is the silent check at start-up, which only offers a newer
 * version; mode 1 the check the user asked for, which also says when there is nothing to update.
 */
public final class UpdateTask {
    public final TaskDispatcher helper;
    public final int mode;

    public UpdateTask(TaskDispatcher helper, int mode) {
        this.helper = helper;
        this.mode = mode;
    }

    public void onChecked(VersionBean bean, boolean success) {
        if (!success) {
            if (mode == 1) {
                ToastUtil.toastShortMessage("检查更新失败，请稍后重试");
            }
            return;
        }
        if (mode == 1 && !AppConfig.isNewer(bean)) {
            ToastUtil.toastShortMessage("当前已是最新版本");
            return;
        }
        helper.showUpgradeIfNeeded(bean);
    }
}
