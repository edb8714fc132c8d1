/*
 * Ties a search to the account token it started under: isCurrent holds only before close and only
 * when the given token is the same object as a non-null owner.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;

final class ContactSearchSession {
    private final AccountSession.Token owner;
    private boolean closed;

    public ContactSearchSession(AccountSession.Token owner) {
        this.owner = owner;
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isCurrent(AccountSession.Token currentOwner) {
        return !closed && owner != null && owner == currentOwner;
    }
}
