/*
 * Two predicates compare saved session fields with the live ones; each rejects a null or empty
 * saved string.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

/** Checks whether a saved chat session belongs to the current account and chat. */
public final class ChatSessionRestore {
    public static final String OWNER_ACCOUNT = "chat_owner_account";
    public static final String OWNER_APP_ID = "chat_owner_app_id";

    private ChatSessionRestore() {}

    public static boolean sameAccount(
            int savedAppId,
            String savedAccount,
            int appId,
            String account,
            boolean ownerExists) {
        // Every condition must hold, so a saved app id of zero or less fails even when the live id
        // matches it.
        return ownerExists
                && savedAppId > 0
                && savedAppId == appId
                && savedAccount != null
                && !savedAccount.isEmpty()
                && savedAccount.equals(account);
    }

    public static boolean sameChat(
            int savedAppId, String savedChatId, int appId, String currentChatId) {
        // Unlike sameAccount, app ids are compared without a positive check, so zero equals zero.
        return savedAppId == appId
                && savedChatId != null
                && !savedChatId.isEmpty()
                && savedChatId.equals(currentChatId);
    }
}
