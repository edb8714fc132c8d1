/*
 * Maps numeric filter ids to modes and decides whether a conversation passes a mode; the fragments
 * store mode ordinals, which equal ids 0 to 3.
 */
package com.tencent.qcloud.tuikit.tuiconversation.commonutil;

public final class LocalConversationFilter {
    public enum Mode {
        ALL,
        UNREAD,
        GROUP,
        DIRECT
    }

    private LocalConversationFilter() {}

    /**
     * Any id outside 1 to 3, such as 0 or 7, gives ALL.
     */
    public static Mode fromId(int id) {
        switch (id) {
            case 1:
                return Mode.UNREAD;
            case 2:
                return Mode.GROUP;
            case 3:
                return Mode.DIRECT;
            default:
                return Mode.ALL;
        }
    }

    public static boolean matches(Mode mode, boolean isGroup, int unreadCount, boolean markedUnread, boolean fold) {
        // A null mode or ALL passes everything, folded items included, while every other mode
        // rejects folded items.
        if (mode == null || mode == Mode.ALL) {
            return true;
        }
        switch (mode) {
            case UNREAD:
                return !fold && (unreadCount > 0 || markedUnread);
            case GROUP:
                return !fold && isGroup;
            case DIRECT:
                return !fold && !isGroup;
            default:
                return true;
        }
    }
}
