// Replaces the chat UI kit's friend request row.
package com.tencent.qcloud.tuikit.tuicontact.bean;

import com.tencent.imsdk.v2.V2TIMFriendApplication;

import java.io.Serializable;

public class FriendApplicationBean implements Serializable {
    private String userId;
    private String nickName;
    private String faceUrl;
    private String addWording;
    private String addSource;
    private int addType;
    private boolean accept;
    private V2TIMFriendApplication friendApplication;

    public FriendApplicationBean convertFromTimFriendApplication(V2TIMFriendApplication application) {
        friendApplication = application;
        userId = application.getUserID();
        nickName = application.getNickname();
        faceUrl = application.getFaceUrl();
        addWording = application.getAddWording();
        addSource = application.getAddSource();
        addType = application.getType();
        return this;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public String getFaceUrl() { return faceUrl; }
    public String getAddWording() { return addWording; }
    public String getAddSource() { return addSource; }
    /** 1: they asked me, 2: I asked them. */
    public int getAddType() { return addType; }
    public boolean isAccept() { return accept; }
    public void setAccept(boolean accept) { this.accept = accept; }
    public V2TIMFriendApplication getFriendApplication() { return friendApplication; }
}
