// Replaces the chat UI kit's contact screen part interface.
package com.tencent.qcloud.tuikit.tuicontact.newui.interfaces;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;

public interface IContactLayout {
    com.tencent.qcloud.tuikit.tuicontact.newui.widget.ContactNewUIListView getContactListView();

    TitleBarLayout getTitleBar();

    void setParentLayout(Object parent);
}
