// Replaces the chat UI kit's official account screen interface that its presenter reports to.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.interfaces;

import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.bean.OfficialAccountInfo;

public interface IOfficialAccountInfoView {
    void onOfficialAccountInfoLoaded(OfficialAccountInfo info);

    void onLoadFailed(int errorCode, String errorMessage);

    void onSubscriptionStatusChanged(boolean isSubscribed);

    void onSubscriptionFailed(int errorCode, String errorMessage);
}
