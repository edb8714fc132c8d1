/*
 * Both outcomes are posted to SessionRestorer's mainHandler and then checked against
 * currentSession. Success moves on to retryUserInfo, the profile step. An error goes to
 * onLoginFailed with a prefix plus the SDK's code and message.
 */
package app.ui2;

import com.tencent.qcloud.tuicore.interfaces.TUICallback;

/**
 * Result of the chat SDK login started by a restore; a result from an older session is ignored.
 */
public final class TuiLoginCallback extends TUICallback {
    public final int session;

    public TuiLoginCallback(int session) {
        this.session = session;
    }

    @Override
    public void onSuccess() {
        SessionRestorer.mainHandler.post(() -> {
            if (session != SessionRestorer.currentSession) return;
            SessionRestorer.retryUserInfo();
        });
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        SessionRestorer.mainHandler.post(() -> {
            if (session != SessionRestorer.currentSession) return;
            SessionRestorer.onLoginFailed("聊天登录 " + errorCode + " " + errorMessage);
        });
    }
}
