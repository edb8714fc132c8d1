// Replaces the chat UI kit's contact service: relays friend list changes of the IM SDK replacement to contact screens.
package com.tencent.qcloud.tuikit.tuicontact;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.ContactEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIContactService {
    private static TUIContactService instance;
    private final List<ContactEventListener> listeners = new CopyOnWriteArrayList<>();

    private final V2TIMFriendshipListener friendshipListener = new V2TIMFriendshipListener() {
        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> users) {
            List<ContactItemBean> beans = new ArrayList<>();
            for (V2TIMFriendInfo info : users) {
                ContactItemBean bean = new ContactItemBean().covertTIMFriend(info);
                bean.setFriend(true);
                beans.add(bean);
            }
            for (ContactEventListener listener : listeners) listener.onFriendListAdded(beans);
        }

        @Override
        public void onFriendListDeleted(List<String> userList) {
            for (ContactEventListener listener : listeners) listener.onFriendListDeleted(userList);
        }

        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            for (V2TIMFriendInfo info : infoList) {
                for (ContactEventListener listener : listeners) {
                    listener.onFriendRemarkChanged(info.getUserID(), info.getFriendRemark());
                }
            }
        }
    };

    public static synchronized TUIContactService getInstance() {
        if (instance == null) {
            instance = new TUIContactService();
            V2TIMManager.getFriendshipManager().addFriendListener(instance.friendshipListener);
        }
        return instance;
    }

    public void addContactEventListener(ContactEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeContactEventListener(ContactEventListener listener) {
        listeners.remove(listener);
    }
}
