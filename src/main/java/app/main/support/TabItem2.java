/*
 * Mutable record for one main-screen tab: type code, title and icon attribute ids, page fragment,
 * unread count and badge flag.
 */
package app.main.support;

import androidx.fragment.app.Fragment;

public final class TabItem2 {

  public int tabType;
  public int titleResId;
  public int normalIconAttr;
  public int selectedIconAttr;
  public Fragment fragment;
  public long unreadCount;
  public boolean showBadge = false;

  public TabItem2() {
  }
}
