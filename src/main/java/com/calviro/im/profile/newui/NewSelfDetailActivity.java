/*
 * Shows the signed-in user's avatar, nickname, ID and signature, and opens a screen to edit each
 * of them. initView wires the row clicks, requests the login user's info and registers an IM SDK
 * listener, which onDestroy removes again. onResume requests the info once more, so values saved
 * on the edit screens appear on return. populateUserInfo copies a fetched profile into the fields
 * and rows, and onClick passes those fields to the edit screens and the avatar picker. A picked
 * avatar comes back through onActivityResult and is sent to the SDK as the new face URL.
 */
package com.calviro.im.profile.newui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.com.chinatelecom.account.api.c.i_2;

import app.common2.TaskCallback;
import app.callback.RequestContext;
import app.util2.CommonUtils;

import com.linkoo.chat.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.timcommon.component.ProfileCommonRowView;
import com.tencent.qcloud.tuikit.timcommon.component.activities.ImageSelectActivity;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import profile.callback.SelfInfoUpdateDispatcher;

import java.util.ArrayList;

public class NewSelfDetailActivity extends NewBaseProfileActivity implements View.OnClickListener {

    public ShadeImageView avatarView;
    public ProfileCommonRowView nicknameRow;
    public ProfileCommonRowView idRow;
    public ProfileCommonRowView signatureRow;
    public String nickname;
    public String avatarUrl;
    public String userId;
    public String signature;
    /**
     * Created in initView and removed in onDestroy. Holding this one instance is what lets the
     * removal match the registration.
     */
    public SelfInfoUpdateDispatcher imListener;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_new_self_detail;
    }

    @Override
    public final String getTitleText() {
        return "详细资料";
    }

    @Override
    public final void initView() {
        avatarView = findViewById(R.id.iv_avatar);
        nicknameRow = findViewById(R.id.item_nickname);
        idRow = findViewById(R.id.item_id);
        signatureRow = findViewById(R.id.item_signature);
        nicknameRow.setIconVisible(false);
        idRow.setIconVisible(false);
        signatureRow.setIconVisible(false);
        findViewById(R.id.row_avatar).setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        idRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        // The profile is requested only for the current login user, as a one-element list. The
        // result arrives in the callback built with this activity and code 13.
        ArrayList<String> identifiers = new ArrayList<>();
        identifiers.add(V2TIMManager.getInstance().getLoginUser());
        V2TIMManager.getInstance().getUsersInfo(identifiers, new TaskCallback(this, 13));
        imListener = new SelfInfoUpdateDispatcher(3, this);
        V2TIMManager.getInstance().addIMSDKListener(imListener);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 from the avatar picker is handled, and only with RESULT_OK and a
        // non-null intent.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            ImageSelectActivity.ImageBean imageBean = (ImageSelectActivity.ImageBean) data.getSerializableExtra("data");
            if (imageBean != null) {
                // avatarUrl changes before the SDK replies, so reopening the picker marks the new
                // choice even while the request is pending.
                this.avatarUrl = imageBean.getImageUri();
                // Only the face URL is set on this info object, so the request carries just the
                // avatar change.
                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                info.setFaceUrl(this.avatarUrl);
                V2TIMManager.getInstance().setSelfInfo(info, new RequestContext(this, 14));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.row_avatar) {
            // Builds the avatar choices for the picker. Each bean gets a thumbnail and an image
            // URI built from the same base path with a numeric suffix.
            ArrayList<ImageSelectActivity.ImageBean> imageList = new ArrayList<>();
            int i = 0;
            while (i < 26) {
                ImageSelectActivity.ImageBean imageBean = new ImageSelectActivity.ImageBean();
                StringBuilder builder = new StringBuilder();
                i = i_2.c("", i, 1, builder);
                imageBean.setThumbnailUri("https://im.sdk.qcloud.com/download/tuikit-resource/avatar/avatar_" + builder.toString() + ".png");
                imageBean.setImageUri("https://im.sdk.qcloud.com/download/tuikit-resource/avatar/avatar_" + ("" + i) + ".png");
                imageList.add(imageBean);
            }
            // The picker gets a title, four columns of 77 dp square cells converted to pixels, the
            // choice list, and a bean for the current avatar as the preselected item. Request code
            // 101 must match the check in onActivityResult.
            Intent intent = new Intent(this, ImageSelectActivity.class);
            intent.putExtra("title", getString(R.string.demo_choose_avatar));
            intent.putExtra("spanCount", 4);
            intent.putExtra("itemWidth", ScreenUtil.dip2px(77.0f));
            intent.putExtra("itemHeight", ScreenUtil.dip2px(77.0f));
            intent.putExtra("data", imageList);
            String str = this.avatarUrl;
            intent.putExtra("selected", new ImageSelectActivity.ImageBean(str, str, false));
            startActivityForResult(intent, 101);
        } else if (id == R.id.item_nickname) {
            // Each edit screen receives the value shown here under the extra key its initView
            // reads: "nickname", "id" or "signature".
            startActivity(new Intent(this, NewEditNicknameActivity.class).putExtra("nickname", this.nickname));
        } else if (id == R.id.item_id) {
            startActivity(new Intent(this, NewEditIdActivity.class).putExtra("id", this.userId));
        } else if (id == R.id.item_signature) {
            startActivity(new Intent(this, NewEditSignatureActivity.class).putExtra("signature", this.signature));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        V2TIMManager.getInstance().removeIMSDKListener(this.imListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ArrayList<String> identifiers = new ArrayList<>();
        identifiers.add(V2TIMManager.getInstance().getLoginUser());
        V2TIMManager.getInstance().getUsersInfo(identifiers, new TaskCallback(this, 13));
    }

    /**
     * Writes the fetched avatar, nickname, ID and signature both into the fields that onClick
     * reads and into the visible rows. The avatar is loaded with the corner radius from the
     * demo_profile_face_radius dimension.
     */
    public static void populateUserInfo(NewSelfDetailActivity newSelfDetailActivity, V2TIMUserFullInfo v2TIMUserFullInfo) {
        newSelfDetailActivity.avatarUrl = v2TIMUserFullInfo.getFaceUrl();
        GlideEngine.loadUserIcon(newSelfDetailActivity.avatarView, newSelfDetailActivity.avatarUrl, newSelfDetailActivity.getResources().getDimensionPixelSize(R.dimen.demo_profile_face_radius));
        newSelfDetailActivity.nickname = v2TIMUserFullInfo.getNickName();
        newSelfDetailActivity.nicknameRow.setRightValue(newSelfDetailActivity.nickname);
        newSelfDetailActivity.userId = v2TIMUserFullInfo.getUserID();
        // A stored custom user ID, when non-empty, replaces the SDK user ID on screen and in the
        // value passed to the ID edit screen. For example, a stored "alice01" is shown instead of
        // the login ID.
        if (!TextUtils.isEmpty(CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID"))) {
            newSelfDetailActivity.userId = CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID");
        }
        newSelfDetailActivity.idRow.setRightValue(newSelfDetailActivity.userId);
        newSelfDetailActivity.signature = v2TIMUserFullInfo.getSelfSignature();
        // An empty or null signature shows placeholder text, but the field keeps the original
        // value, so the edit screen still opens empty.
        newSelfDetailActivity.signatureRow.setRightValue(TextUtils.isEmpty(newSelfDetailActivity.signature) ? "暂无个性签名" : newSelfDetailActivity.signature);
    }
}
