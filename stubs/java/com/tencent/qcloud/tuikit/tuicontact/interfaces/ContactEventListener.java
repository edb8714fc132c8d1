// Replaces the chat UI kit's contact event listener: friends added or removed.
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.List;

public abstract class ContactEventListener {
    public void onFriendListAdded(List<ContactItemBean> friends) {}

    public void onFriendListDeleted(List<String> userIds) {}

    public void onFriendRemarkChanged(String id, String remark) {}
}
