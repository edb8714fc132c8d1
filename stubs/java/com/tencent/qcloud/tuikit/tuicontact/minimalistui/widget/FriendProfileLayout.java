// Replaces the chat UI kit's profile view (minimalist style); the tree calls only its remark input result.
package com.tencent.qcloud.tuikit.tuicontact.minimalistui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;

public class FriendProfileLayout extends LinearLayout {
    private String userId;

    public FriendProfileLayout(Context context) {
        // Only the bare LinearLayout is built and no child views are added. The kit's profile
        // layout fills itself with the friend's profile rows and buttons.
        super(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The remark typed in the input card is saved. */
    public static void a(FriendProfileLayout layout, String remark) {
        if (layout.userId == null) return;
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(layout.userId);
        info.setFriendRemark(remark);
        V2TIMManager.getFriendshipManager().setFriendInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
