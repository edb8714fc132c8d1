/*
 * Receives the IM SDK's user-info reply and writes the first profile's nickname and face URL into
 * the app's UserInfo singleton.
 */
package userinfo;

import android.text.TextUtils;
import android.util.Log;

import com.calviro.im.TIMAppService;
import com.calviro.im.bean.UserInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.List;

/**
 * After an IM login, keeps the logged-in user's nickname and avatar, unless another account has
 * logged in since the request.
 */
public class UserInfoCallback implements V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    public TIMAppService service;
    public String loginUser;
    public int sdkAppId;

    @Override
    public void onSuccess(List<V2TIMUserFullInfo> result) {
        if (result == null || result.isEmpty()) return;
        // The reply may arrive after a logout or an account switch, so the user id and SDK app id
        // captured at request time must both still match TUILogin's current values.
        if (!TextUtils.equals(loginUser, TUILogin.getLoginUser()) || sdkAppId != TUILogin.getSdkAppId()) return;
        V2TIMUserFullInfo info = result.get(0);
        UserInfo.getInstance().setName(info.getNickName());
        UserInfo.getInstance().setAvatar(info.getFaceUrl());
    }

    @Override
    public void onError(int code, String desc) {
        // Errors are only logged, so the stored name and avatar keep their earlier values.
        Log.e("TIMAppService", "getUsersInfo " + loginUser + " code = " + code + ", desc = " + desc);
    }
}
