// Replaces the IM SDK (com.tencent.imsdk): creating, sending and reading messages over the in-process IMServer.
package com.tencent.imsdk.v2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMMessageManager {
    private final IMServer server = IMServer.get();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null) {
            server.messageListeners.addIfAbsent(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        server.messageListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    /** A group text message that mentions the given users. */
    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage m = createTextMessage(text);
        m.groupAtUserList = atUserList == null ? null : new ArrayList<>(atUserList);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return createCustomMessage(data, null, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data, description, extension));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMImageElem elem = new V2TIMImageElem();
        elem.path = imagePath;
        elem.imageList = new ArrayList<>();
        String uuid = server.store(imagePath);
        if (uuid != null) {
            long size = server.sizeOf(uuid);
            int[] wh = server.imageSize(uuid);
            // All three entries share one uuid, byte size, width and height, whereas the SDK's
            // thumbnail and large entries are smaller copies made by the service.
            elem.imageList.add(new V2TIMImage(uuid, V2TIMImage.V2TIM_IMAGE_TYPE_ORIGIN, size, wh[0], wh[1]));
            elem.imageList.add(new V2TIMImage(uuid, V2TIMImage.V2TIM_IMAGE_TYPE_THUMB, size, wh[0], wh[1]));
            elem.imageList.add(new V2TIMImage(uuid, V2TIMImage.V2TIM_IMAGE_TYPE_LARGE, size, wh[0], wh[1]));
        }
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, elem);
    }

    /** duration in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMSoundElem elem = new V2TIMSoundElem();
        elem.path = soundPath;
        elem.uuid = server.store(soundPath);
        elem.dataSize = server.sizeOf(elem.uuid);
        elem.duration = duration;
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, elem);
    }

    /** duration in seconds. */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMVideoElem elem = new V2TIMVideoElem();
        elem.videoPath = videoFilePath;
        elem.videoType = type;
        elem.duration = duration;
        elem.videoUUID = server.store(videoFilePath);
        elem.videoSize = server.sizeOf(elem.videoUUID);
        elem.snapshotPath = snapshotPath;
        elem.snapshotUUID = server.store(snapshotPath);
        elem.snapshotSize = server.sizeOf(elem.snapshotUUID);
        int[] wh = server.imageSize(elem.snapshotUUID);
        elem.snapshotWidth = wh[0];
        elem.snapshotHeight = wh[1];
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, elem);
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMFileElem elem = new V2TIMFileElem();
        elem.path = filePath;
        elem.fileName = fileName != null ? fileName : filePath == null ? null : new File(filePath).getName();
        elem.uuid = server.store(filePath);
        elem.fileSize = server.sizeOf(elem.uuid);
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, elem);
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FACE, new V2TIMFaceElem(index, data));
    }

    /** A merged forward; compatibleText is what a receiver that can't show it would read. */
    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList, String compatibleText) {
        // compatibleText is dropped here; the SDK keeps it as the text shown to receivers that
        // cannot open a merged forward.
        V2TIMMergerElem elem = new V2TIMMergerElem();
        elem.title = title;
        elem.abstractList = abstractList == null ? new ArrayList<>() : new ArrayList<>(abstractList);
        elem.messages = messageList == null ? new ArrayList<>() : new ArrayList<>(messageList);
        return server.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_MERGER, elem);
    }

    /** A new message with the same content, to send elsewhere. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage m = server.newMessage(message.elemType, message.elem);
        m.cloudCustomData = message.cloudCustomData;
        return m;
    }

    /**
     * Sends to a user (receiver) or a group (groupID) and returns the message id; the callback
     * hears the result. onlineUserOnly messages are kept by nobody.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
        if (message == null) {
            if (callback != null) {
                IMServer.post(() -> callback.onError(IMServer.ERR_INVALID_PARAMETERS, "message is null"));
            }
            return null;
        }
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        boolean media = message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE || message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND
                || message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO || message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE;
        IMServer.post(() -> {
            // Media sends report a single progress of 100 before the send, with no steps in
            // between; the SDK reports progress while the upload runs.
            if (media && callback instanceof V2TIMSendCallback) {
                ((V2TIMSendCallback<V2TIMMessage>) callback).onProgress(100);
            }
            // priority is not passed on here, so it changes nothing in this stub, while the SDK
            // uses it for group messages.
            server.call(callback, me -> server.send(me, message, receiver, groupID, onlineUserOnly, offlinePushInfo));
        });
        return message.msgID;
    }

    /** Older messages before lastMsg (null: the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        server.call(callback, me -> server.history(me, "c2c_" + userID, count, lastMsg, false));
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        server.call(callback, me -> server.history(me, "group_" + groupID, count, lastMsg, false));
    }

    /** Older pages come newest first, newer pages oldest first. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        // Cloud and local get types are read alike here, from the one in-process store; only older
        // versus newer changes the result.
        boolean newer = option.getType == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG
                || option.getType == V2TIMMessageListGetOption.V2TIM_GET_LOCAL_NEWER_MSG;
        String id = option.groupID != null && !option.groupID.isEmpty() ? "group_" + option.groupID : "c2c_" + option.userID;
        server.call(callback, me -> server.history(me, id, option.count, option.lastMsg, newer));
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        server.call(callback, me -> server.findMessages(me, messageIDList));
    }

    /** The sender, or a group's owner or admin, takes a message back; the others hear onRecvMessageRevoked. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.revoke(me, msg));
    }

    /** Removes messages from the logged-in user's history only. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.deleteMessages(me, messages));
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.clearHistory(me, "c2c_" + userID));
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.clearHistory(me, "group_" + groupID));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.markRead(me, "c2c_" + userID));
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.markRead(me, "group_" + groupID));
    }

    public void markAllMessageAsRead(V2TIMCallback callback) {
        server.callVoid(callback, me -> server.markAllRead(me));
    }

    /** Tells the senders of messages sent with setNeedReadReceipt(true) that they were read. */
    public void sendMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.sendReadReceipts(me, messageList));
    }

    public void getMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        server.call(callback, me -> server.getReadReceipts(messageList));
    }

    /** opt: V2TIMMessage.V2TIM_RECEIVE_MESSAGE, V2TIM_NOT_RECEIVE_MESSAGE or V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE. */
    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setC2CReceiveOpt(me, userIDList == null ? Collections.emptyList() : userIDList, opt));
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        server.call(callback, me -> server.getC2CReceiveOpt(me, userIDList == null ? Collections.emptyList() : userIDList));
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setGroupReceiveOpt(me, groupID, opt));
    }
}
