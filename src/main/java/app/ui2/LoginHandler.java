/*
 * Each response first compares its session number with SessionRestorer.currentSession and drops
 * itself if a newer restore has begun. Success in mode 0 marks the preflight as passed and starts
 * the cached chat login; in mode 1 it finishes the restore. Failures go to onLoginFailed with a
 * prefix naming the step, except a 401 code, which goes to onTokenExpired.
 */
package app.ui2;

import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;

/**
 * Answer to the getUserInfo call of a restore. Mode 0 is the HTTP token preflight before the chat
 * login; mode 1 the profile refresh after it. A "401" answer means the app token has expired.
 */
public final class LoginHandler implements HttpInterface {
    public final int session;
    public final int mode;

    public LoginHandler(int session, int mode) {
        this.session = session;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int requestCode, BaseResponseData response) {
        if (session != SessionRestorer.currentSession) return;
        if (mode == 0) {
            // The token holds, so the chat login that follows completes the restore directly.
            SessionRestorer.skipLoginAfterPreflight = true;
            SessionRestorer.tryLoginFromCache();
        } else {
            SessionRestorer.onRestoreSuccess();
        }
    }

    @Override
    public void onFailure(int requestCode, String failMsg) {
        if (session != SessionRestorer.currentSession) return;
        SessionRestorer.onLoginFailed((mode == 0 ? "令牌预检 " : "资料 ") + failMsg);
    }

    @Override
    public void onFailure(int requestCode, String code, String failMsg) {
        if (session != SessionRestorer.currentSession) return;
        // Checked before the generic path so that an expired token is handled apart from other
        // failures.
        if ("401".equals(code)) {
            SessionRestorer.onTokenExpired(failMsg);
            return;
        }
        onFailure(requestCode, failMsg);
    }

    @Override
    public void onComplete() {
    }
}
