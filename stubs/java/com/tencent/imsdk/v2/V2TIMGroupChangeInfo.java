// Replaces the IM SDK (com.tencent.imsdk): a change of one group field.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupChangeInfo implements Serializable {
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_NAME = 1;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_INTRODUCTION = 2;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_NOTIFICATION = 3;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_FACE_URL = 4;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_OWNER = 5;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_CUSTOM = 6;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_SHUT_UP_ALL = 8;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_ADD_OPT = 10;
    public static final int V2TIM_GROUP_INFO_CHANGE_TYPE_GROUP_APPROVE_OPT = 11;

    int type;
    String key;
    String value;
    boolean boolValue;
    int intValue;

    V2TIMGroupChangeInfo(int type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /** The custom-info key for TYPE_CUSTOM. */
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
