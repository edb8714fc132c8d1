/*
 * Identifies one login session by app id, session epoch and user id, and records whether that
 * session was ready when it was captured. currentSessionKey takes a snapshot of this state so that
 * results from another session can be told apart. registerLoginListeners subscribes one listener
 * to the login and SDK-init events.
 */
package app.main.support;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;

public final class LoginSessionKey {
    public final String key;
    public final boolean valid;

    public LoginSessionKey(int sdkAppId, String userId, long epoch, boolean current) {
        String safeUserId = userId == null ? "" : userId;
        // The user id length makes the end of the id unambiguous even if it contains colons; app
        // 1400, epoch 3 and user "bob" give "1400:3:3:bob".
        this.key = sdkAppId + ":" + epoch + ":" + safeUserId.length() + ":" + safeUserId;
        // A null or empty user, a non-positive app id or a negative epoch makes the key invalid;
        // the -1 used when no conversation service exists is one such case.
        this.valid = current && sdkAppId > 0 && !safeUserId.isEmpty() && epoch >= 0;
    }

    public static LoginSessionKey currentSessionKey() {
        TUIConversationService conversation = TUIConversationService.getInstance();
        long epoch = conversation == null ? -1 : conversation.getSessionEpoch();
        int sdkAppId = TUILogin.getSdkAppId();
        String userId = TUILogin.getLoginUser();
        // The epoch is read a second time, and any change between the two reads marks the key as
        // not current.
        boolean current = conversation != null && conversation.isAccountSessionReady()
                && epoch == conversation.getSessionEpoch();
        return new LoginSessionKey(sdkAppId, userId, epoch, current);
    }

    public static void registerLoginListeners(ITUINotification listener) {
        String[] loginEventSubKeys = {"eventSubKeyUserLoginSuccess", "eventSubKeyUserLogoutSuccess",
                "eventSubKeyUserLoginFailed", "eventSubKeyUserLogoutFailed", "eventSubKeyUserKickedOffline",
                "eventSubKeyUserSigExpired"};
        for (String key : loginEventSubKeys) {
            TUICore.registerEvent("eventLoginStateChanged", key, listener);
        }
        TUICore.registerEvent("eventIMSDKInitStateChanged", "eventSubKeyStartInit", listener);
        TUICore.registerEvent("eventIMSDKInitStateChanged", "eventSubKeyStartUnInit", listener);
    }

    public boolean matchesAccount(String account) {
        return valid && key.equals(account);
    }

    public boolean matchesSession(LoginSessionKey other) {
        // Both keys must be valid, so two invalid keys never match even when their strings are
        // equal.
        return valid && other.valid && key.equals(other.key);
    }
}
