// Replaces the IM SDK (com.tencent.imsdk): a message; sender-relative fields are read against the logged-in user.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class V2TIMMessage implements Serializable {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    /**
     * The SDK names 7 as V2TIM_ELEM_TYPE_LOCATION. This stub has no such constant and no location
     * element or getter, so the value 7 has no name here.
     */
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    /**
     * The SDK also defines 5 as V2TIM_MSG_STATUS_LOCAL_IMPORTED, which this stub does not declare.
     */
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    String msgID;
    long seq;
    long timestamp;
    String sender;
    String receiver;
    String groupID;
    String nickName;
    String faceUrl;
    String nameCard;
    int elemType;
    Serializable elem;
    List<String> groupAtUserList;
    String cloudCustomData;
    String localCustomData;
    int status = V2TIM_MSG_STATUS_SENDING;
    boolean needReadReceipt;
    boolean excludedFromUnreadCount;
    V2TIMOfflinePushInfo offlinePushInfo;
    Set<String> readers = new HashSet<>();
    int receiptTotal;

    public String getMsgID() {
        return msgID;
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The sender's name card in the group when it sent the message. */
    public String getNameCard() {
        return nameCard;
    }

    /** The logged-in user's remark for the sender. */
    public String getFriendRemark() {
        return IMServer.get().remarkOf(sender);
    }

    /** C2C: the other user of the conversation; null in a group. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(IMServer.get().loginUser());
    }

    /** Whether the logged-in user has read it (own messages count as read). */
    public boolean isRead() {
        return isSelf() || IMServer.get().isRead(this);
    }

    /** C2C: whether the peer has read this message of the logged-in user. */
    public boolean isPeerRead() {
        return isSelf() && IMServer.get().isPeerRead(this);
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMFileElem getFileElem() {
        return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null;
    }

    public V2TIMFaceElem getFaceElem() {
        return elem instanceof V2TIMFaceElem ? (V2TIMFaceElem) elem : null;
    }

    public V2TIMMergerElem getMergerElem() {
        return elem instanceof V2TIMMergerElem ? (V2TIMMergerElem) elem : null;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return elem instanceof V2TIMGroupTipsElem ? (V2TIMGroupTipsElem) elem : null;
    }

    /** Users mentioned by a group text message. */
    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    /** Travels with the message to its receivers; set it before sending. */
    public void setCloudCustomData(String cloudCustomData) {
        this.cloudCustomData = cloudCustomData;
    }

    public String getLocalCustomData() {
        return localCustomData;
    }

    public void setLocalCustomData(String localCustomData) {
        this.localCustomData = localCustomData;
    }

    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.needReadReceipt = needReadReceipt;
    }

    public boolean isExcludedFromUnreadCount() {
        return excludedFromUnreadCount;
    }

    public void setExcludedFromUnreadCount(boolean excludedFromUnreadCount) {
        this.excludedFromUnreadCount = excludedFromUnreadCount;
    }

    /** May be null. */
    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }
}
