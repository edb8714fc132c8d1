// Replaces the chat UI kit's contact list view interface that the contact presenter fills.
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.List;

public interface IContactListView {
    void onDataSourceChanged(List<ContactItemBean> dataSource);

    default void onFriendApplicationChanged() {}
}
