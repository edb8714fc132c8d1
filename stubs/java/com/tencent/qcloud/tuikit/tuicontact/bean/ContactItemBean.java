// Replaces the chat UI kit's contact row: a friend, blocked user, group member or group.
package com.tencent.qcloud.tuikit.tuicontact.bean;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexPinyinBean;

public class ContactItemBean extends BaseIndexPinyinBean {
    public static final int ITEM_BEAN_TYPE_CONTACT = 1;
    public static final int ITEM_BEAN_TYPE_HEADER = 2;

    private String id;
    private String remark;
    private String nickName;
    private String avatarUrl;
    private String signature;
    private boolean isGroup;
    private boolean isFriend;
    private boolean isBlackList;
    private boolean isTop;
    private boolean isSelected;
    private boolean isEnable = true;
    private boolean groupOwnedByMe;
    private int itemBeanType = ITEM_BEAN_TYPE_CONTACT;

    public ContactItemBean() {}

    public ContactItemBean(String id) {
        this.id = id;
    }

    public ContactItemBean covertTIMFriend(V2TIMFriendInfo friend) {
        id = friend.getUserID();
        remark = friend.getFriendRemark();
        V2TIMUserFullInfo profile = friend.getUserProfile();
        if (profile != null) {
            nickName = profile.getNickName();
            avatarUrl = profile.getFaceUrl();
            signature = profile.getSelfSignature();
        }
        return this;
    }

    public ContactItemBean covertTIMUser(V2TIMUserFullInfo user) {
        id = user.getUserID();
        nickName = user.getNickName();
        avatarUrl = user.getFaceUrl();
        signature = user.getSelfSignature();
        return this;
    }

    public ContactItemBean covertTIMGroup(V2TIMGroupInfo group) {
        id = group.getGroupID();
        nickName = group.getGroupName();
        remark = group.getGroupName();
        avatarUrl = group.getFaceUrl();
        isGroup = true;
        groupOwnedByMe = group.getRole() == 400;
        return this;
    }

    public ContactItemBean covertTIMGroupMember(V2TIMGroupMemberFullInfo member) {
        id = member.getUserID();
        nickName = TextUtils.isEmpty(member.getNameCard()) ? member.getNickName() : member.getNameCard();
        avatarUrl = member.getFaceUrl();
        remark = member.getFriendRemark();
        return this;
    }

    /** The name shown: the remark, else the nickname, else the id. */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(remark)) return remark;
        if (!TextUtils.isEmpty(nickName)) return nickName;
        return id;
    }

    @Override
    public String getTarget() {
        return getDisplayName();
    }

    @Override
    public boolean isShowSuspension() {
        return itemBeanType == ITEM_BEAN_TYPE_CONTACT;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public boolean isGroup() { return isGroup; }
    public void setGroup(boolean group) { isGroup = group; }
    public boolean isFriend() { return isFriend; }
    public void setFriend(boolean friend) { isFriend = friend; }
    public boolean isBlackList() { return isBlackList; }
    public void setBlackList(boolean blackList) { isBlackList = blackList; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { isTop = top; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }
    public boolean isEnable() { return isEnable; }
    public void setEnable(boolean enable) { isEnable = enable; }
    public boolean isGroupOwnedByMe() { return groupOwnedByMe; }
    public void setGroupOwnedByMe(boolean ownedByMe) { groupOwnedByMe = ownedByMe; }
    public int getItemBeanType() { return itemBeanType; }
    public void setItemBeanType(int type) { itemBeanType = type; }
}
