/*
 * Binds one app id and account at a time, handing out a Token per bind so callers can later check
 * through isCurrent that their binding still holds. Both bind and clear advance a shared
 * generation counter, and every method locks the instance.
 */
package com.tencent.qcloud.tuikit.tuiconversation.commonutil;

import java.util.Objects;

public final class AccountSession {
    public interface Listener {
        void onAccountSessionChanged(boolean ready);
    }

    public static final class Token {
        public final long generation;
        public final int sdkAppId;
        public final String account;

        private Token(int sdkAppId, String account, long generation) {
            this.sdkAppId = sdkAppId;
            this.account = account;
            this.generation = generation;
        }
    }

    private long generation;
    private Token current;

    public synchronized long getGeneration() {
        return generation;
    }

    public synchronized Token bind(int sdkAppId, String account) {
        generation++;
        current = sdkAppId > 0 && account != null && !account.isEmpty()
                ? new Token(sdkAppId, account, generation)
                : null;
        return current;
    }

    public synchronized Token capture() {
        return current;
    }

    public synchronized boolean isCurrent(Token token, int sdkAppId, String account) {
        // Tokens are compared by identity, so calling bind(5, "a") twice makes the first token
        // fail here even though its id and account still match.
        return token != null
                && current == token
                && token.sdkAppId == sdkAppId
                && Objects.equals(token.account, account);
    }

    public synchronized void clear() {
        generation++;
        current = null;
    }
}
