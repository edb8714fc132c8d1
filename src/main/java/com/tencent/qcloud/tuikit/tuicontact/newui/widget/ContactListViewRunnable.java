/*
 * Wraps one of two ContactNewUIListView tasks in a Runnable, chosen by an action code stored at
 * construction.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

/** Runs a ContactNewUIListView task according to the action. */
public final class ContactListViewRunnable implements Runnable {

  public final int action;
  public final ContactNewUIListView listView;

  public ContactListViewRunnable(ContactNewUIListView listView, int action) {
    this.action = action;
    this.listView = listView;
  }

  @Override
  public final void run() {
    // Only 0 runs the search; any other code resets scroll and decorations.
    switch (action) {
      case 0:
        listView.applySearch();
        return;
      default:
        listView.resetScrollAndDecorations();
    }
  }
}
