// Replaces the chat UI kit's group info view interface that the group presenter fills.
package com.tencent.qcloud.tuikit.tuigroup.interfaces;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

public interface IGroupMemberLayout {
    TitleBarLayout getTitleBar();

    void setParentLayout(Object parent);

    void onGroupInfoChanged(GroupInfo groupInfo);

    /** Types: 1 name, 2 notice, 3 join type, 4 invite type, 17 own name card. */
    void onGroupInfoModified(Object value, int modifyType);
}
