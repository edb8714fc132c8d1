/*
 * Mutable state for one bottom tab: its icons, title resources, badge setting, unread count and
 * fragment.
 */
package app.main.support;

import androidx.fragment.app.Fragment;

public final class TabItem {
    public int iconRes;
    public int selectedIconRes;
    public int titleRes;
    public int titleText;
    public boolean showBadge = false;
    public long unreadCount;
    public Fragment fragment;
}
