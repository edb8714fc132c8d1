/*
 * One click listener type serves two adapters. Host and target are untyped, and the action code
 * decides how they are cast and which static handler receives them along with the clicked view.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.view.View;

import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;

/**
 * Dispatches clicks to {@link NewFriendNewUIAdapter} (accept or refuse a friend application) or to
 * {@link ContactNewUIAdapter} according to the action.
 */
public final class NewFriendClickListener implements View.OnClickListener {

  public final int action;
  public final Object host;
  public final Object target;

  public NewFriendClickListener(Object host, Object target, int action) {
    this.action = action;
    this.host = host;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    // Actions 0 and 1 need a NewFriendNewUIAdapter host and a FriendApplicationBean target; other
    // values need a ContactNewUIAdapter and its ContactViewHolder, and a mismatch throws
    // ClassCastException on click.
    switch (action) {
      case 0:
        NewFriendNewUIAdapter.acceptRequest(
            (NewFriendNewUIAdapter) host, (FriendApplicationBean) target, view);
        return;
      case 1:
        NewFriendNewUIAdapter.refuseRequest(
            (NewFriendNewUIAdapter) host, (FriendApplicationBean) target, view);
        return;
      default:
        ContactNewUIAdapter.dispatchContactItemClick(
            (ContactNewUIAdapter) host, (ContactNewUIAdapter.ContactViewHolder) target, view);
    }
  }
}
