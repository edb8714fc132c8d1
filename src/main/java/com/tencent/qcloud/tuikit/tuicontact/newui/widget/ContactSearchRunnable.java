package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import java.util.ArrayList;

/** Runs a ContactNewUILayout callback for a search session according to the action. */
public final class ContactSearchRunnable implements Runnable {

  public final int action;
  public final Object target;
  public final ContactSearchSession session;
  public final ArrayList list;

  public ContactSearchRunnable(
      Object target, ContactSearchSession session, ArrayList list, int action) {
    this.action = action;
    this.target = target;
    this.session = session;
    this.list = list;
  }

  /**
   * target is cast by action. 0 and 1 need a FriendListListener and any other value a
   * DataSourceListener. A mismatch throws ClassCastException when run, not when constructed.
   */
  @Override
  public final void run() {
    switch (action) {
      case 0:
        ContactNewUILayout.FriendListListener.dispatchFriendListAdded(
            (ContactNewUILayout.FriendListListener) target, session, list);
        return;
      case 1:
        ContactNewUILayout.FriendListListener.dispatchFriendListDeleted(
            (ContactNewUILayout.FriendListListener) target, session, list);
        return;
      default:
        ContactNewUILayout.DataSourceListener.dispatchDataSourceChanged(
            (ContactNewUILayout.DataSourceListener) target, session, list);
    }
  }
}
