/*
 * Click handler for the identity-verification screen, with the mode fixed at construction. Mode 0
 * resets the images after a rejection and reloads, 1 retries a failed load, 2 toggles
 * imagesPicked, and any other value submits both photos. Each branch changes activity state and
 * then calls renderStatus so the view follows. Submission goes through WalletManager with a
 * WalletAsyncTask as the request and a KycRequestHandler as the callback.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.UUID;

import app.network.WalletManager;
import app.notice.WalletAsyncTask;

public final class IdentityClickListener implements View.OnClickListener {
    public final int mode;
    public final WalletIdentityActivity activity;

    public IdentityClickListener(WalletIdentityActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View _view) {
        int mode = this.mode;
        WalletIdentityActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i0 = WalletIdentityActivity.defaultFlag;
                activity.resetImages();
                // rejectHandled is set before the redraw and reload, so both see the rejection as
                // handled.
                activity.rejectHandled = true;
                activity.renderStatus();
                activity.refreshData();
                return;
            case 1:
                activity.loadFailed = false;
                activity.renderStatus();
                activity.refreshData();
                return;
            case 2:
                // The toggle is locked while a submission is in flight, so imagesPicked can't
                // change mid-submit.
                if (!activity.submitting) {
                    activity.imagesPicked = !activity.imagesPicked;
                    activity.renderStatus();
                }
                return;
            default:
                int i1 = WalletIdentityActivity.defaultFlag;
                WalletIdentityActivity identity = this.activity;
                // canSubmit gates the request. When it fails, the status is redrawn and a short
                // toast asks the user to confirm that both photos are uploaded and the box is
                // ticked.
                if (!identity.canSubmit()) {
                    identity.renderStatus();
                    ToastUtil.toastShortMessage("请确认两张照片均已上传并勾选同意");
                    return;
                }
                String front = identity.frontImage.cachedUrl();
                String back = identity.backImage.cachedUrl();
                // pendingPath is created once and kept while it is non-null, so a repeated submit
                // sends the same random UUID instead of a new one.
                if (identity.pendingPath == null) {
                    identity.pendingPath = UUID.randomUUID().toString();
                }
                String pendingId = identity.pendingPath;
                // submitting is set and rendered before the request starts. It also blocks the
                // mode 2 toggle until something clears it.
                identity.submitting = true;
                identity.renderStatus();
                identity.showLoading();
                // ActivityRefreshListener wraps the same activity. KycRequestHandler mode 2
                // receives the result.
                WalletManager.getInstance().request(new WalletAsyncTask(identity, front, back, pendingId, 1),
                        new ActivityRefreshListener(identity),
                        new KycRequestHandler(identity, 2));
                return;
        }
    }
}
