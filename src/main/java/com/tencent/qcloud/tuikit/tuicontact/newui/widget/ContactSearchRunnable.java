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
   * target is the ContactNewUILayout; action 0 and 1 pass added and deleted friends, any other
   * value a new data source. Another target throws ClassCastException when run.
   */
  @Override
  public final void run() {
    switch (action) {
      case 0:
        ((ContactNewUILayout) target).handleFriendListAdded(session, list);
        return;
      case 1:
        ((ContactNewUILayout) target).handleFriendListDeleted(session, list);
        return;
      default:
        ((ContactNewUILayout) target).handleDataSourceChanged(session, list);
    }
  }
}
