// Replaces the IM SDK (com.tencent.imsdk): a user's profile; setters mark the fields that setSelfInfo changes.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.HashMap;

public class V2TIMUserFullInfo implements Serializable {
    public static final int V2TIM_FRIEND_ALLOW_ANY = 0;
    public static final int V2TIM_FRIEND_NEED_CONFIRM = 1;
    public static final int V2TIM_FRIEND_DENY_ANY = 2;

    /**
     * The SDK also names the gender values on this class (V2TIM_GENDER_UNKNOWN 0,
     * V2TIM_GENDER_MALE 1, V2TIM_GENDER_FEMALE 2). This stub has no such constants, so callers
     * here use the bare numbers.
     */
    static final int NICK = 1, FACE = 2, SIGNATURE = 4, ALLOW_TYPE = 8, CUSTOM = 16, GENDER = 32, BIRTHDAY = 64;

    String userID;
    String nickName;
    String faceUrl;
    String selfSignature;
    int allowType = V2TIM_FRIEND_NEED_CONFIRM;
    int gender;
    long birthday;
    HashMap<String, byte[]> customInfo = new HashMap<>();
    int modified;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
        modified |= NICK;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        modified |= FACE;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
        modified |= SIGNATURE;
    }

    public int getAllowType() {
        return allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
        modified |= ALLOW_TYPE;
    }

    /** 0 unknown, 1 male, 2 female. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        modified |= GENDER;
    }

    /** The birthday as yyyyMMdd, 0 when not set. */
    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
        modified |= BIRTHDAY;
    }

    public HashMap<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    /** Only the given keys change; the others keep their values. */
    public void setCustomInfo(HashMap<String, byte[]> customInfo) {
        this.customInfo = customInfo == null ? new HashMap<>() : customInfo;
        modified |= CUSTOM;
    }

    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo c = new V2TIMUserFullInfo();
        c.userID = userID;
        c.nickName = nickName;
        c.faceUrl = faceUrl;
        c.selfSignature = selfSignature;
        c.allowType = allowType;
        c.gender = gender;
        c.birthday = birthday;
        c.customInfo = new HashMap<>(customInfo);
        return c;
    }
}
