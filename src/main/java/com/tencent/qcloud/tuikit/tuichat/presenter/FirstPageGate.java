package com.tencent.qcloud.tuikit.tuichat.presenter;

/** Decides when the chat page may emerge from the readiness curtain. */
final class FirstPageGate {
    private boolean localPending;
    private boolean cloudShown;
    private boolean cloudFailed;
    private boolean ended;

    public FirstPageGate() {}

    /** Starts a fresh entry epoch. */
    public void start() {
        // localPending starts true, so a cloud failure alone cannot end the epoch before local
        // work reports.
        localPending = true;
        cloudShown = false;
        cloudFailed = false;
        ended = false;
    }

    /** Closes local work and returns true at most once when it is the awaited condition. */
    public boolean onLocalDone() {
        localPending = false;
        return endIfDone();
    }

    /** Records a cloud delivery and returns true at most once. */
    public boolean onCloudShown() {
        cloudShown = true;
        return endIfDone();
    }

    /** Records cloud failure and returns true at most once when no local work is left. */
    public boolean onCloudFailed() {
        cloudFailed = true;
        return endIfDone();
    }

    private boolean endIfDone() {
        // Cloud delivery ends the wait on its own; a cloud failure ends it only once local work is
        // done. The ended flag keeps this true at most once per start().
        if (ended || !cloudShown && (!cloudFailed || localPending)) {
            return false;
        }
        ended = true;
        return true;
    }

    public boolean isLocalPending() {
        return localPending;
    }

    public boolean hasCloudFailed() {
        return cloudFailed;
    }
}
