/*
 * Routes clicks on the contact list's fixed entry rows to static dispatch methods on
 * ContactNewUIAdapter, passing the adapter and the clicked view. One listener class serves every
 * entry, and the entries are told apart by the action code.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.view.View;

/** Dispatches clicks to {@link ContactNewUIAdapter} according to the action. */
public final class ContactNewUIClickListener implements View.OnClickListener {

  public final int action;
  public final ContactNewUIAdapter adapter;

  public ContactNewUIClickListener(ContactNewUIAdapter adapter, int action) {
    this.action = action;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View view) {
    // Codes 0 to 3 map to new friends, groups, channels and black list; any other value opens
    // official services.
    switch (action) {
      case 0:
        ContactNewUIAdapter.dispatchNewFriendClick(adapter, view);
        return;
      case 1:
        ContactNewUIAdapter.dispatchGroupClick(adapter, view);
        return;
      case 2:
        ContactNewUIAdapter.dispatchChannelClick(adapter, view);
        return;
      case 3:
        ContactNewUIAdapter.dispatchBlackListClick(adapter, view);
        return;
      default:
        ContactNewUIAdapter.dispatchOfficialServiceClick(adapter, view);
        return;
    }
  }
}
