// Replaces the chat UI kit's friend request presenter: accept or refuse a request.
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;

public class NewFriendPresenter {
    /** Response type 1: accept and add each other as friends. */
    public void acceptFriendApplication(FriendApplicationBean bean, IUIKitCallback<Void> callback) {
        acceptFriendApplication(bean, 1, callback);
    }

    public void acceptFriendApplication(FriendApplicationBean bean, int responseType, IUIKitCallback<Void> callback) {
        V2TIMFriendApplication application = bean.getFriendApplication();
        if (application == null) {
            if (callback != null) callback.onError("TUIContact", -1, "no request");
            return;
        }
        V2TIMManager.getFriendshipManager().acceptFriendApplication(application, responseType,
                Callbacks.<V2TIMFriendOperationResult>value(callback));
    }

    public void refuseFriendApplication(FriendApplicationBean bean, IUIKitCallback<Void> callback) {
        V2TIMFriendApplication application = bean.getFriendApplication();
        if (application == null) {
            if (callback != null) callback.onError("TUIContact", -1, "no request");
            return;
        }
        V2TIMManager.getFriendshipManager().refuseFriendApplication(application,
                Callbacks.<V2TIMFriendOperationResult>value(callback));
    }
}
