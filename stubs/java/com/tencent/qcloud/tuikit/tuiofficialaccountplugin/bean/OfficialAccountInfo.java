// Replaces the chat UI kit's official account (channel) profile.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.bean;

import java.io.Serializable;

public class OfficialAccountInfo implements Serializable {
    private String officialAccount;
    private String name;
    private String faceUrl;
    private String introduction;
    private String ownerAccount;
    private String customString = "{}";
    private long subscriberNum;

    public String getOfficialAccount() { return officialAccount; }
    public void setOfficialAccount(String id) { this.officialAccount = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getOwnerAccount() { return ownerAccount; }
    public void setOwnerAccount(String owner) { this.ownerAccount = owner; }
    /** JSON text of the account's custom fields (for example "channelId"). */
    public String getCustomString() { return customString; }
    public void setCustomString(String custom) { this.customString = custom == null ? "{}" : custom; }
    public long getSubscriberNum() { return subscriberNum; }
    public void setSubscriberNum(long count) { this.subscriberNum = count; }
}
