/*
 * Immutable, so a redraw with a new unread count or selection needs a new instance; the
 * constructor keeps every value as given, with no range checks.
 */
package app.main.support;

/**
 * One bottom tab of the classic main screen as the wallet pages redraw it: title, icons and
 * unread count; selected marks the trade tab, the one the wallet page itself stands for.
 */
public final class WalletPayState {
    public final int titleRes;
    public final int iconRes;
    public final int selectedIconRes;
    public final long unreadCount;
    public final boolean selected;

    public WalletPayState(int titleRes, int iconRes, int selectedIconRes, long unreadCount, boolean selected) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.unreadCount = unreadCount;
        this.selected = selected;
    }
}
