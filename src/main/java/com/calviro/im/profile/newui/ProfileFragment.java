/*
 * Builds a profile page: a card with avatar, name, ID and signature, above rows that each open
 * another screen, plus copy-ID, switch-account and logout actions. onCreateView first paints a
 * locally cached profile and then asks the IM SDK for fresh data. handleUserInfo saves that result
 * back to the cache and repaints through updateProfileView. An IM SDK listener and a login-success
 * event listener are registered in onCreateView and both removed in onDestroyView. onResume
 * refreshes the chat-style row from the current style.
 */
package com.calviro.im.profile.newui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.ClickActionListener;
import app.callbacks.ServerIdAddClickListener;

import app.profile.ProfileCache;

import cn.com.chinatelecom.account.api.c.i_2;

import app.network.WalletManager;

import app.util2.CommonUtils;

import com.google.firebase.messaging.q_2;
import com.linkoo.chat.R;
import com.calviro.im.bean.UserInfo;
import com.calviro.im.login.account.AccountListActivity;
import com.calviro.im.login.newui.NewAboutUsActivity;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.calviro.im.login.newui.NewSecuritySettingActivity;
import com.calviro.im.login.newui.PrivacySettingActivity;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.notice.NoticeActivity;
import com.calviro.im.wallet.ui.WalletHomeActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.permission.c_2;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import app.account.AccountTypes;

import profile.callback.SelfInfoUpdateDispatcher;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    public TextView nameView;
    public TextView idView;
    public TextView signView;
    public ShadeImageView avatarView;
    public ProfileCommonRowView chatStyleRow;
    /**
     * Recreated in each onCreateView and removed in onDestroyView, so registration follows the
     * view's lifetime rather than the fragment's.
     */
    public SelfInfoUpdateDispatcher imListener;
    public String avatarUrl;
    /**
     * Created once per fragment. It is registered with TUICore in onCreateView and unregistered in
     * onDestroyView, so the same object pairs up across view recreations.
     */
    public final c_2 loginListener = new c_2(this, 4);

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.me_profile_card) {
            startActivity(new Intent(getActivity(), NewSelfDetailActivity.class));
        } else if (id == R.id.copy_uid_btn) {
            // The ID view holds the text updateProfileView wrote, such as "ID: 10086". The prefix
            // is stripped so only "10086" is copied.
            String text = idView.getText().toString();
            if (text.startsWith("ID: ")) {
                text = text.substring(4);
            }
            ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("ID", text));
            ToastUtil.toastShortMessage("ID 已复制");
        } else if (id == R.id.rl_privacy) {
            startActivity(new Intent(getActivity(), PrivacySettingActivity.class));
        } else if (id == R.id.rl_notice_center) {
            NoticeActivity.start(requireContext(), null, null);
        } else if (id == R.id.rl_wallet) {
            startActivity(new Intent(getActivity(), WalletHomeActivity.class));
        } else if (id == R.id.rl_security) {
            startActivity(new Intent(getActivity(), NewSecuritySettingActivity.class));
        } else if (id == R.id.rl_line_route) {
            startActivity(new Intent(getActivity(), ServerUrlListActivityNew.class));
        } else if (id == R.id.rl_about) {
            startActivity(new Intent(getActivity(), NewAboutUsActivity.class));
        } else if (id == R.id.rl_chat_style) {
            startActivity(new Intent(getActivity(), ChatStyleActivity.class));
        } else if (id == R.id.rl_settings) {
            startActivity(new Intent(getActivity(), NewOtherSettingActivity.class));
        } else if (id == R.id.change_account_btn) {
            startActivity(new Intent(getActivity(), AccountListActivity.class));
        } else if (id == R.id.logout_btn) {
            // Logout asks for confirmation. The positive button's listener gets this fragment and
            // code 3, while the cancel listener does not receive the fragment.
            i_2.f(new TUIKitDialog(getActivity()), true, true)
                    .setTitle(getString(R.string.logout_tip))
                    .setDialogWidth(0.75f)
                    .setPositiveButton(getString(R.string.sure), new ClickActionListener(this, 3))
                    .setNegativeButton(getString(R.string.cancel), new ServerIdAddClickListener(2))
                    .show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int i = 0;
        View inflate = layoutInflater.inflate(R.layout.fragment_profile_new, viewGroup, false);
        this.avatarView = inflate.findViewById(R.id.me_avatar);
        this.nameView = inflate.findViewById(R.id.me_name);
        this.idView = inflate.findViewById(R.id.me_id);
        this.signView = inflate.findViewById(R.id.me_sign);
        ConstraintLayout constraintLayout = inflate.findViewById(R.id.me_profile_card);
        constraintLayout.setOnClickListener(this);
        inflate.findViewById(R.id.copy_uid_btn).setOnClickListener(this);
        inflate.findViewById(R.id.rl_privacy).setOnClickListener(this);
        inflate.findViewById(R.id.rl_security).setOnClickListener(this);
        inflate.findViewById(R.id.rl_wallet).setOnClickListener(this);
        inflate.findViewById(R.id.rl_notice_center).setOnClickListener(this);
        // The wallet section is hidden only when the server type is 1. Any other value, including
        // 0, shows it.
        inflate.findViewById(R.id.wallet_section).setVisibility(WalletManager.getServerType() != 1 ? View.VISIBLE : View.GONE);
        inflate.findViewById(R.id.rl_line_route).setOnClickListener(this);
        inflate.findViewById(R.id.rl_about).setOnClickListener(this);
        inflate.findViewById(R.id.rl_settings).setOnClickListener(this);
        inflate.findViewById(R.id.change_account_btn).setOnClickListener(this);
        inflate.findViewById(R.id.logout_btn).setOnClickListener(this);
        // Without a UserInfo instance, no cache lookup is made. With one, the cache entry keyed by
        // the current key and user ID is read.
        UserInfo userInfo = UserInfo.getInstance();
        q_2 cached = (userInfo == null) ? null : ProfileCache.getProfile(ProfileCache.getCurrentKey(), userInfo.getUserId(), getContext());
        if (cached != null) {
            // The cached profile is drawn first so the card is filled before any network result
            // arrives. Its four values go in as user ID, face URL, nickname and signature, and the
            // later fetch overwrites them.
            updateProfileView((String) cached.a, (String) cached.b, (String) cached.c, (String) cached.d);
        }
        loadUserInfo();
        this.imListener = new SelfInfoUpdateDispatcher(4, this);
        V2TIMManager.getInstance().addIMSDKListener(this.imListener);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLoginSuccess", this.loginListener);
        constraintLayout.setElevation(0.0f);
        this.chatStyleRow = inflate.findViewById(R.id.rl_chat_style);
        this.chatStyleRow.setOnClickListener(this);
        // Clears the description on each of these six rows; the loop bound matches the array
        // length.
        int[] rowIds = {R.id.rl_chat_style, R.id.rl_privacy, R.id.rl_security, R.id.rl_line_route, R.id.rl_about, R.id.rl_settings};
        while (i < 6) {
            ((ProfileCommonRowView) inflate.findViewById(rowIds[i])).setDescription(null);
            i++;
        }
        ((ProfileCommonRowView) inflate.findViewById(R.id.rl_about)).setRightValue("V2.21");
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onCreateView reached the registration.
        if (this.imListener != null) {
            V2TIMManager.getInstance().removeIMSDKListener(this.imListener);
        }
        TUICore.unRegisterEvent(this.loginListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.chatStyleRow != null) {
            // Runs on every resume, so a style chosen in ChatStyleActivity shows on return. The
            // first two characters of the style title are dropped, so a title "A Classic" would
            // show as "Classic".
            this.chatStyleRow.setRightValue(WQChatStyle.titleFor(WQChatStyle.getCurrentStyle()).substring(2));
        }
    }

    public final void loadUserInfo() {
        // Skips the request when the fragment is detached or no user is logged in, leaving
        // whatever the cache painted.
        if (getActivity() != null && TUILogin.isUserLogined()) {
            ArrayList<String> userIds = AccountTypes.listOf(V2TIMManager.getInstance().getLoginUser());
            V2TIMManager.getInstance().getUsersInfo(userIds, new android.support.v4.media.c_2(this, 13));
        }
    }

    /**
     * Static helper that takes the fragment explicitly. It does nothing if the fragment has no
     * activity or the info is null.
     */
    public static void handleUserInfo(ProfileFragment profileFragment, V2TIMUserFullInfo v2TIMUserFullInfo) {
        if (profileFragment.getActivity() != null && v2TIMUserFullInfo != null) {
            // Only a profile matching the current login user is saved to the cache under the SDK
            // app ID, but the view is repainted either way.
            if (TextUtils.equals(v2TIMUserFullInfo.getUserID(), TUILogin.getLoginUser())) {
                ProfileCache.save(profileFragment.getContext(), TUILogin.getSdkAppId(), new q_2(v2TIMUserFullInfo.getUserID(), v2TIMUserFullInfo.getFaceUrl(), v2TIMUserFullInfo.getNickName(), v2TIMUserFullInfo.getSelfSignature()));
            }
            profileFragment.updateProfileView(v2TIMUserFullInfo.getUserID(), v2TIMUserFullInfo.getFaceUrl(), v2TIMUserFullInfo.getNickName(), v2TIMUserFullInfo.getSelfSignature());
        }
    }

    /**
     * Paints the card from four raw values. It is called from the cache path in onCreateView and
     * from handleUserInfo.
     */
    public final void updateProfileView(String userId, String faceUrl, String nickName, String selfSignature) {
        String displayId;
        this.avatarUrl = faceUrl;
        // The corner radius is 28% of an 88 dp avatar in pixels. If 88 dp is 264 px, then 264 ×
        // 0.28 = 73.92, which rounds to 74.
        GlideEngine.loadUserIcon(this.avatarView, this.avatarUrl, Math.round(ScreenUtil.dip2px(88.0f) * 0.28f));
        // A null or empty nickname falls back to the user ID as the display name.
        if (TextUtils.isEmpty(nickName)) {
            this.nameView.setText(userId);
        } else {
            this.nameView.setText(nickName);
        }
        // A stored custom user ID, when non-empty, is shown instead of the SDK user ID, so it is
        // also what the copy button copies.
        if (!TextUtils.isEmpty(CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID"))) {
            displayId = CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID");
        } else {
            displayId = userId;
        }
        this.idView.setText("ID: " + displayId);
        // An empty signature shows a placeholder string instead of a blank line.
        if (TextUtils.isEmpty(selfSignature)) {
            this.signView.setText("暂无个性签名");
        } else {
            this.signView.setText(selfSignature);
        }
    }
}
