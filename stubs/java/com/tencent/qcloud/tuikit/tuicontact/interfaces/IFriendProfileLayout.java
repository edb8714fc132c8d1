// Replaces the chat UI kit's profile screen interface that the profile presenter fills.
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

public interface IFriendProfileLayout {
    void onDataSourceChanged(ContactItemBean dataSource);
}
