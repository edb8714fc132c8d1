/*
 * Binds one black-list row's click to a static handler on BlackListNewUIAdapter. The listener
 * keeps the adapter, the row position, the contact bean and an action code, and onClick picks the
 * handler by that code. The position is the value captured when the listener was built.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.view.View;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

/** Dispatches clicks to {@link BlackListNewUIAdapter} according to the action. */
public final class BlackListItemClickListener implements View.OnClickListener {

  public final int action;
  public final BlackListNewUIAdapter adapter;
  public final int position;
  public final ContactItemBean bean;

  public BlackListItemClickListener(
      BlackListNewUIAdapter adapter, int position, ContactItemBean bean, int action) {
    this.action = action;
    this.adapter = adapter;
    this.position = position;
    this.bean = bean;
  }

  @Override
  public final void onClick(View view) {
    // Action 0 goes to the item handler; every other value, negatives included, goes to the remove
    // handler.
    switch (action) {
      case 0:
        BlackListNewUIAdapter.performItemClick(adapter, position, bean, view);
        return;
      default:
        BlackListNewUIAdapter.performRemoveClick(adapter, position, bean, view);
        return;
    }
  }
}
