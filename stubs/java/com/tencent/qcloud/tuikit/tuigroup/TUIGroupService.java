// Replaces the chat UI kit's group service: the group chat's title bar action that opens the group's info page.
package com.tencent.qcloud.tuikit.tuigroup;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUIExtension;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionEventListener;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TUIGroupService implements ITUIExtension {
    public static final String CHAT_NAVIGATION_ID = "ChatNavigationMoreItemExtensionClassicNewUiID";

    private static TUIGroupService instance;

    public static synchronized TUIGroupService getInstance() {
        if (instance == null) {
            instance = new TUIGroupService();
            TUICore.registerExtension(CHAT_NAVIGATION_ID, instance);
        }
        return instance;
    }

    @Override
    public List<TUIExtensionInfo> onGetExtension(String extensionID, Map<String, Object> param) {
        List<TUIExtensionInfo> list = new ArrayList<>();
        if (param == null || !(param.containsKey("ChatGroupID") || param.containsKey("ChatTopicID"))) return list;
        TUIExtensionInfo info = new TUIExtensionInfo();
        info.setIcon(android.R.drawable.ic_menu_more);
        info.setText("Group info");
        info.setExtensionListener(new TUIExtensionEventListener() {
            @Override
            public void onClicked(Map<String, Object> clicked) {
                Object groupId = clicked == null ? null : clicked.containsKey("ChatGroupID") ? clicked.get("ChatGroupID")
                        : clicked.get("ChatTopicID");
                if (groupId == null) return;
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("group_id", groupId.toString());
                TUICore.startActivity("GroupInfoActivityNew", bundle);
            }
        });
        list.add(info);
        return list;
    }
}
