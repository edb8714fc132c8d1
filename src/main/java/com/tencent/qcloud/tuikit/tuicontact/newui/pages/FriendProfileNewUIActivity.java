/*
 * Drives one profile screen that, depending on the Intent extras, shows a user (friend or not), an
 * incoming friend application, a request to join a group, or a group the current user can join.
 * onCreate lays out the views in initView. initData then picks the display mode from the extras
 * and either fills the views at once or asks FriendProfilePresenter to load the user, whose answer
 * arrives through onDataSourceChanged. Fields set in initData are read later by the add-friend
 * request, the ID row and the group-member actions: mId, from, showAccId, queriedAppId and the two
 * manager flags. Buttons and switches are bound to numbered listener objects, and the
 * package-visible methods hold the actions and confirmation dialogs. Those actions call the
 * presenter, the IM SDK managers or the app's HTTP client, and most of them close the page on
 * success.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerViewNew;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseNewUILightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.ImageSelectActivity;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.util.CustomInfoUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.timcommon.util.WQGroupMute;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactGroupApplyInfo;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IFriendProfileLayout;
import com.tencent.qcloud.tuikit.tuicontact.presenter.FriendProfilePresenter;
import com.tencent.qcloud.tuikit.tuicontact.util.FriendAddFailure;
import com.tencent.qcloud.tuikit.tuicontact.util.TUIContactLog;

import app.dispatch.ShortcutClickListener;
import app.ui.layout.ViewUtils;
import app.util3.AppUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Profile page for a user, a friend application, a group join application or a group.
 */
public class FriendProfileNewUIActivity extends BaseNewUILightActivity implements IFriendProfileLayout {
    // UI references
    private ShadeImageView mHeadImageView;
    /**
     * Hidden in initView and handed only to CustomInfoUtil in the user branch of showNameStyle,
     * which decides what it shows.
     */
    private ImageView mIvFriendGoodNum;
    private ImageView mIvVip;
    private View mIdRow;
    private TextView mIdLabel;
    private TextView mNickNameView;
    private TextView mSignatureView;
    private TextView mIDView;
    private ImageView mBtnCopyId;
    private LineControllerViewNew mRemarkView;
    private LineControllerViewNew mMessageOptionView;
    private LineControllerViewNew mChatTopView;
    private LineControllerViewNew mClearMessageBtn;
    private LineControllerViewNew mAddBlackView;
    private LineControllerViewNew mMuteGroupBtn;
    private LineControllerViewNew mRemoveGroupBtn;
    private LineControllerViewNew mChatBackground;
    private Button mBtnSendMessage;
    private Button mBtnDelete;
    private Button mReportBtn;

    private Button mAddFriendSendBtn;
    private TitleBarLayout mTitleBar;

    // friend application
    private View mFriendApplicationVerifyArea;
    private TextView mFriendApplicationAddWording;
    private Button mAgreeBtn;
    private Button mRefuseBtn;

    private LinearLayout mGroupManageGroup;
    /**
     * Both lambdas are built in initView. The copy action copies whatever the ID row currently
     * displays, which may be showAccId, queriedAppId or mId (see showAccountId). The remark action
     * needs mContactInfo to be loaded.
     */
    View.OnClickListener copyIdClick, editRemarkClick;
    private FriendProfilePresenter presenter;
    private ContactItemBean mContactInfo;
    /**
     * ID of whatever the page shows: the viewed user, the applicant, or the group in group mode.
     * Nearly every action reads it, so it must be set before any of them runs.
     */
    private String mId;
    private String mNickname;
    /**
     * Raw "chatId" extra. When it is present it takes priority in initData, and it is also the key
     * used to save a chosen chat background.
     */
    private String mChatId;
    private ViewGroup extensionListView;

    private FriendApplicationBean friendApplicationBean;

    private boolean isFriend;
    /**
     * Set only in setViewContentFromGroupInfo. It switches showNameStyle to the group style, turns
     * addFriend into a join-group call, and stops initData from looking up a user ID.
     */
    private boolean isGroup = false;
    /**
     * Group in which the viewed user is being inspected, not the group shown in group mode. When
     * non-empty, initData forces from to 2, reveals member management for managers, and loads the
     * member's mute state.
     */
    private String groupId = "";
    private String groupAppId = "";
    /**
     * Passed in by the caller. loginUserIsManager alone reveals the mute/remove rows, and either
     * flag lets a manager see the add button for a non-friend.
     */
    private boolean loginUserIsManager = false;
    private boolean currUserIsManager = false;
    /**
     * Mirror of the viewed member's mute state. getMemberInfo sets it and a successful muteMember
     * flips it; muteMemberDialog and muteMember branch on it.
     */
    private boolean isMute = false;
    /**
     * Source code sent as "type" in the add-friend request, with 22 sent as 2. It is read from
     * "ProfileType_FROM" first and from "from" only while the first value is 1, and a non-empty
     * groupId overrides it with 2.
     */
    private int from = 1;
    /**
     * Display ID taken from the "custom_id" or "showAccId" extras. It wins over queriedAppId in
     * showAccountId and is sent as appid when from is neither 2 nor 22.
     */
    private String showAccId = "";
    /**
     * Filled asynchronously by queryUserId for users or queryGroupAppId for groups. It is
     * displayed only while showAccId is empty.
     */
    private String queriedAppId = "";
    /**
     * Set as a pair from "add_key"/"add_value" only when both extras are non-empty, so one missing
     * extra leaves both at their defaults. In group context they become "GroupId" and groupAppId,
     * and addValue becomes the appid when from is 22.
     */
    private String addKey = "";
    private String addValue = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 官方通知助手不展示资料页，直接关闭
        if (isNoticeAccountProfile()) {
            finish();
            // Zero resources for both arguments mean no exit or enter animation plays for this
            // immediate finish. Returning before setContentView means no views exist and initData
            // never runs.
            overridePendingTransition(0, 0);
            return;
        }

        // Order matters: initView creates the views and the presenter that initData writes into
        // and calls.
        setContentView(R.layout.activity_friend_profile_new);
        initView();
        initData();
    }

    /**
     * 判断是否为"官方通知助手"的资料页：Intent 中的 chatId 或
     * content=ContactItemBean 指向通知账号。
     */
    private boolean isNoticeAccountProfile() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        if (TIMCommonConstants.isNoticeAccount(intent.getStringExtra("chatId"))) {
            return true;
        }
        Serializable cached = intent.getSerializableExtra("content");
        if (cached instanceof ContactItemBean) {
            return TIMCommonConstants.isNoticeAccount(((ContactItemBean) cached).getId());
        }
        return false;
    }

    /**
     * Looks up every view and attaches numbered listeners. The presenter is created last and this
     * activity is registered as its IFriendProfileLayout, the interface through which
     * onDataSourceChanged is delivered.
     */
    private void initView() {
        mTitleBar = findViewById(R.id.friend_titlebar);
        mTitleBar.setTitle(getResources().getString(R.string.profile_detail), ITitleBarLayout.Position.MIDDLE);
        mTitleBar.getRightGroup().setVisibility(View.GONE);
        mTitleBar.setOnLeftClickListener(new FriendProfileClickListener(this, 0));

        mHeadImageView = findViewById(R.id.friend_icon);
        mNickNameView = findViewById(R.id.friend_nick_name);
        mIvFriendGoodNum = findViewById(R.id.iv_friend_good_num);
        mIvFriendGoodNum.setVisibility(View.GONE);
        mIdRow = findViewById(R.id.friend_id_row);
        mIdLabel = findViewById(R.id.friend_id_label);
        mIvVip = findViewById(R.id.iv_vip);
        mSignatureView = findViewById(R.id.friend_signature);
        mIDView = findViewById(R.id.friend_account);
        mBtnCopyId = findViewById(R.id.btn_copy_id);
        mBtnCopyId.setOnClickListener(new FriendProfileClickListener(this, 4));
        copyIdClick = v -> {
            // Copies the text currently rendered in the ID row, not mId, so the user gets exactly
            // the ID they see.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", mIDView.getText().toString()));
            ToastUtil.toastShortMessage("ID已复制");
        };

        mRemarkView = findViewById(R.id.remark);
        mRemarkView.setOnClickListener(new FriendProfileClickListener(this, 5));
        editRemarkClick = v -> {
            // No bean is loaded yet while the presenter is still fetching, and the editor needs it
            // as its "content" extra, so the click is ignored.
            if (mContactInfo == null) {
                return;
            }
            // Start the edit-remark activity
            Intent intent = new Intent(this, FriendEditRemarkNewUIActivity.class);
            intent.putExtra("content", mContactInfo);
            // Request code 200 is matched in onActivityResult, which reloads the user so the new
            // remark shows.
            startActivityForResult(intent, 200);
        };

        mMessageOptionView = findViewById(R.id.msg_rev_opt);
        mChatTopView = findViewById(R.id.chat_to_top);

        mClearMessageBtn = findViewById(R.id.btn_clear_chat_history);
        mClearMessageBtn.setOnClickListener(new FriendProfileClickListener(this, 6));
        mChatBackground = findViewById(R.id.chat_background);
        mChatBackground.setOnClickListener(new FriendProfileClickListener(this, 7));
        mAddBlackView = findViewById(R.id.blackList);

        mGroupManageGroup = findViewById(R.id.group_manage_group);
        mMuteGroupBtn = findViewById(R.id.mute_group_btn);
        mMuteGroupBtn.setOnClickListener(new FriendProfileClickListener(this, 8));
        mRemoveGroupBtn = findViewById(R.id.remove_group_btn);
        mRemoveGroupBtn.setOnClickListener(new FriendProfileClickListener(this, 9));

        mBtnSendMessage = findViewById(R.id.btn_send_message);
        mBtnSendMessage.setOnClickListener(new FriendProfileClickListener(this, 11));
        mBtnDelete = findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new FriendProfileClickListener(this, 12));
        mReportBtn = findViewById(R.id.friend_report_button);
        mReportBtn.setOnClickListener(new FriendProfileClickListener(this, 13));

        mAddFriendSendBtn = findViewById(R.id.add_friend_send_btn);
        mAddFriendSendBtn.setOnClickListener(new FriendProfileClickListener(this, 1));

        mAgreeBtn = findViewById(R.id.agree_button);
        mAgreeBtn.setOnClickListener(new FriendProfileClickListener(this, 2));
        mRefuseBtn = findViewById(R.id.refuse_button);
        mRefuseBtn.setOnClickListener(new FriendProfileClickListener(this, 3));
        mFriendApplicationVerifyArea = findViewById(R.id.friend_application_verify_area);
        mFriendApplicationAddWording = findViewById(R.id.friend_application_add_wording);

        extensionListView = findViewById(R.id.extension_list);

        // Apply rounded corners to info groups
        findViewById(R.id.friend_info_group_1).setClipToOutline(true);
        findViewById(R.id.friend_info_group_2).setClipToOutline(true);
        findViewById(R.id.friend_info_group_3).setClipToOutline(true);
        findViewById(R.id.group_manage_group).setClipToOutline(true);

        // Created after all views exist, because presenter callbacks update those views.
        presenter = new FriendProfilePresenter();
        presenter.setFriendProfileLayout(this);
    }

    private void initData() {
        // Reads all extras first, then picks one display mode, then applies group and account-ID
        // logic, then attaches switch listeners. Later steps depend on mId and isGroup set by the
        // display mode.
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("content");
        mChatId = intent.getStringExtra("chatId");
        groupId = intent.getStringExtra("group_id");
        if (TextUtils.isEmpty(groupId)) {
            groupId = intent.getStringExtra("group_id");
        }
        groupAppId = intent.getStringExtra("group_appid");
        loginUserIsManager = intent.getBooleanExtra("loginUserIsManager", false);
        currUserIsManager = intent.getBooleanExtra("currUserIsManager", false);

        // Example: with no "ProfileType_FROM" and "from"=22, from becomes 22. With
        // "ProfileType_FROM"=3, from stays 3 whatever "from" says.
        from = intent.getIntExtra("ProfileType_FROM", 1);
        if (from == 1) {
            from = intent.getIntExtra("from", 1);
        }
        mChatBackgroundThumbnailUrl = intent.getStringExtra("chatBackgroundUri");

        // Group context: the add-friend request will use type 2 and the group ID as appid.
        // showAccId stays empty here, so the user branch below falls through to queryUserId.
        if (!TextUtils.isEmpty(groupId)) {
            addKey = "GroupId";
            addValue = groupAppId;
            from = 2;
        } else {
            String addkey = intent.getStringExtra("add_key");
            String addValue2 = intent.getStringExtra("add_value");
            if ((!TextUtils.isEmpty(addkey)) && (!TextUtils.isEmpty(addValue2))) {
                this.addKey = addkey;
                this.addValue = addValue2;
            }
            // "custom_id" is preferred, and "showAccId" is only the fallback when it is absent or
            // empty.
            showAccId = intent.getStringExtra("custom_id");
            if (TextUtils.isEmpty(showAccId)) {
                showAccId = intent.getStringExtra("showAccId");
            }
        }

        String fromUser = intent.getStringExtra("fromUser");
        String fromUserNickName = intent.getStringExtra("fromUserNickName");
        String requestMsg = intent.getStringExtra("requestMsg");
        V2TIMGroupApplication application = (V2TIMGroupApplication) intent.getSerializableExtra("groupApplication");

        // Only the first matching branch runs. A chatId beats a fromUser group request, which
        // beats the runtime type of "content". If nothing matches, the views keep their layout
        // defaults and mId stays null.
        if (!TextUtils.isEmpty(mChatId)) {
            mId = mChatId;
            // Asynchronous load of the user, starting from an empty bean. The views are filled
            // when the presenter answers, so mContactInfo is still null on the lines below.
            presenter.getUsersInfo(mId, new ContactItemBean());
        } else if (!TextUtils.isEmpty(fromUser)) {
            ContactGroupApplyInfo groupApplyInfo = new ContactGroupApplyInfo();
            groupApplyInfo.setFromUser(fromUser);
            groupApplyInfo.setFromUserNickName(fromUserNickName);
            groupApplyInfo.setRequestMsg(requestMsg);
            groupApplyInfo.setTimGroupApplication(application);
            // The Intent fields are packed into the same bean type that a serialized
            // ContactGroupApplyInfo would provide, so both paths share one setter.
            setViewContentFromContactGroupApplyInfo(groupApplyInfo);
        } else if (serializable instanceof String) {
            mId = (String) serializable;
            presenter.getUsersInfo(mId, new ContactItemBean());
        } else if (serializable instanceof ContactItemBean) {
            mContactInfo = (ContactItemBean) serializable;
            mId = mContactInfo.getId();
            setViewContentFromItemBean(mContactInfo);
        } else if (serializable instanceof FriendApplicationBean) {
            friendApplicationBean = (FriendApplicationBean) serializable;
            mId = friendApplicationBean.getUserId();
            setViewContentFromFriendApplicationBean(friendApplicationBean);
        } else if (serializable instanceof ContactGroupApplyInfo) {
            setViewContentFromContactGroupApplyInfo((ContactGroupApplyInfo) serializable);
        } else if (serializable instanceof GroupInfo) {
            setViewContentFromGroupInfo((GroupInfo) serializable);
        }

        // Member management needs the group context. The rows appear only for a manager caller,
        // but the mute state is loaded either way.
        if (!TextUtils.isEmpty(groupId)) {
            if (loginUserIsManager) {
                mGroupManageGroup.setVisibility(View.VISIBLE);
            }
            getMemberInfo();
        }

        // User profiles only. The best ID known so far is shown at once. If showAccId is unknown,
        // queryUserId fetches one and also decides the add button when none is found.
        if (!isGroup) {
            showAccountId();
            if (!TextUtils.isEmpty(showAccId)) {
                // The add button is shown here only when the bean was passed in directly; in the
                // asynchronous path mContactInfo is still null and onDataSourceChanged decides
                // instead.
                if (mContactInfo != null && !mContactInfo.isFriend()) {
                    mAddFriendSendBtn.setVisibility(View.VISIBLE);
                }
            } else {
                queryUserId();
            }
        }
        initEvent();
    }

    /**
     * Runs at the end of initData, after any synchronous setChecked calls in
     * setViewContentFromItemBean, so those first values are set before a listener is present.
     */
    private void initEvent() {
        mChatTopView.setCheckListener(new FriendProfileSwitchListener(this, 0));
        mAddBlackView.setCheckListener(new FriendProfileSwitchListener(this, 1));
        mMessageOptionView.setCheckListener(new FriendProfileSwitchListener(this, 2));
    }

    /**
     * Renders a user bean and applies the visibility rules. Friends get every info group,
     * send/delete, remark, message option, pin and clear history. Non-friends lose those groups,
     * send/delete and remark, and get the add button. Example: a non-friend who is not the login
     * user shows only the header, the ID row and the add button.
     */
    private void setViewContentFromItemBean(final ContactItemBean contactInfo) {
        mContactInfo = contactInfo;
        isFriend = mContactInfo.isFriend();
        mNickname = mContactInfo.getNickName();
        // Falls back to the raw ID when the nickname is empty, so the title is never blank.
        mNickNameView.setText(TextUtils.isEmpty(mNickname) ? mId : mNickname);
        mSignatureView.setText(mContactInfo.getSignature());
        showAccountId();
        GlideEngine.loadUserIcon(mHeadImageView, mContactInfo.getAvatarUrl(), 22);
        // The pin state comes from the presenter's conversation data rather than from the bean.
        mChatTopView.setChecked(presenter.isTopConversation(mId));
        mAddBlackView.setChecked(mContactInfo.isBlackList());
        mRemarkView.setContent(mContactInfo.getRemark());

        final int vis = isFriend ? View.VISIBLE : View.GONE;
        findViewById(R.id.friend_info_group_1).setVisibility(vis);
        findViewById(R.id.friend_info_group_2).setVisibility(vis);
        findViewById(R.id.friend_info_group_3).setVisibility(vis);
        findViewById(R.id.friend_action_row).setVisibility(vis);
        // Report is offered only for a friend who is not the logged-in user.
        boolean showReport = isFriend
                && !TextUtils.equals(mId, TUILogin.getLoginUser());
        mReportBtn.setVisibility(showReport ? View.VISIBLE : View.GONE);

        if (isFriend) {
            mBtnSendMessage.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mRemarkView.setVisibility(View.VISIBLE);
            mMessageOptionView.setVisibility(View.VISIBLE);
            mChatTopView.setVisibility(View.VISIBLE);
            mClearMessageBtn.setVisibility(View.VISIBLE);
            updateMessageOptionView();
        } else {
            mBtnSendMessage.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mAddFriendSendBtn.setVisibility(View.VISIBLE);
            mRemarkView.setVisibility(View.GONE);
        }

        // Runs after the friend branch so it wins: on one's own profile send, delete, add and
        // blacklist are always hidden.
        if (TextUtils.equals(mId, TUILogin.getLoginUser())) {
            mBtnSendMessage.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mAddFriendSendBtn.setVisibility(View.GONE);
            mAddBlackView.setVisibility(View.GONE);
        }
        showNameStyle();
        setupExtension();
    }

    /**
     * Asks TUICore for extension entries registered under the friend-profile key, passing the user
     * ID. The entries are sorted by TUIExtensionInfo's own ordering and one button row is inflated
     * per entry. removeAllViews first keeps repeated calls from stacking duplicate rows; an empty
     * list leaves the container empty.
     */
    private void setupExtension() {
        Map<String, Object> param = new HashMap<>();
        param.put("ContactFriendProfileUserID", mId);
        List<TUIExtensionInfo> extensionList = TUICore.getExtensionList("ContactFriendProfileItemClassicID", param);
        Collections.sort(extensionList);
        extensionListView.removeAllViews();
        for (final TUIExtensionInfo info : extensionList) {
            View v = getLayoutInflater().inflate(R.layout.contact_friend_profile_item_layout_new, null);
            Button btn = v.findViewById(R.id.item_button);
            btn.setText(info.getText());
            // Each button carries its entry, and the listener's number selects the action it
            // performs.
            btn.setOnClickListener(new app.callbacks.MultiActionClickListener(info, 11));
            extensionListView.addView(v);
        }
    }

    /**
     * Friend-application mode: the header and ID are shown and agree/refuse become visible. Those
     * two buttons keep the listeners set in initView. Unlike the group-request mode, the request
     * wording area stays hidden and info group 1 is hidden too.
     */
    private void setViewContentFromFriendApplicationBean(FriendApplicationBean friendApplicationBean) {
        this.friendApplicationBean = friendApplicationBean;
        mId = friendApplicationBean.getUserId();
        mNickname = friendApplicationBean.getNickName();
        mNickNameView.setText(TextUtils.isEmpty(mNickname) ? mId : mNickname);
        showAccountId();
        GlideEngine.loadUserIcon(mHeadImageView, friendApplicationBean.getFaceUrl(), 22);

        mFriendApplicationVerifyArea.setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_1).setVisibility(View.GONE);
        findViewById(R.id.friend_action_row).setVisibility(View.GONE);
        mAgreeBtn.setVisibility(View.VISIBLE);
        mRefuseBtn.setVisibility(View.VISIBLE);
        mBtnSendMessage.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.GONE);
        mRemarkView.setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_2).setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_3).setVisibility(View.GONE);
        showNameStyle();
    }

    /**
     * Group join request mode. Agree and refuse get new GroupApplyClickListener objects holding
     * this request, replacing initView's listeners, and the request message is shown. mContactInfo
     * stays null, so the remark editor cannot open.
     */
    private void setViewContentFromContactGroupApplyInfo(ContactGroupApplyInfo groupApplyInfo) {
        mId = groupApplyInfo.getFromUser();
        mNickname = groupApplyInfo.getFromUserNickName();
        mNickNameView.setText(TextUtils.isEmpty(mNickname) ? mId : mNickname);
        showAccountId();
        mFriendApplicationVerifyArea.setVisibility(View.VISIBLE);
        mFriendApplicationAddWording.setText((groupApplyInfo.getRequestMsg()));
        mAgreeBtn.setVisibility(View.VISIBLE);
        mAgreeBtn.setText(R.string.accept);
        // Numbers 0 and 1 tell the two GroupApplyClickListener instances apart for the same
        // request.
        mAgreeBtn.setOnClickListener(new GroupApplyClickListener(this, groupApplyInfo, 0));
        mRefuseBtn.setVisibility(View.VISIBLE);
        mRefuseBtn.setText(R.string.refuse);
        mRefuseBtn.setOnClickListener(new GroupApplyClickListener(this, groupApplyInfo, 1));
        mBtnSendMessage.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.GONE);
        mRemarkView.setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_2).setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_3).setVisibility(View.GONE);
        showNameStyle();
    }

    /**
     * Group mode. isGroup must be set before showNameStyle and before any addFriend call, because
     * both branch on it. queryGroupAppId later replaces the displayed ID with the group's stored
     * app ID when it finds one.
     */
    private void setViewContentFromGroupInfo(GroupInfo groupInfo) {
        mTitleBar.setTitle(getResources().getString(R.string.add_group), ITitleBarLayout.Position.MIDDLE);

        isGroup = true;
        mId = groupInfo.getId();
        mNickname = groupInfo.getGroupName();
        mNickNameView.setText(mNickname);
        mSignatureView.setText(groupInfo.getGroupType());
        showAccountId();
        queryGroupAppId();
        // Along with the face URL, a default icon resource chosen by group type is passed to the
        // loader.
        GlideEngine.loadUserIcon(mHeadImageView, groupInfo.getFaceUrl(),
                TUIUtil.getDefaultGroupIconResIDByGroupType(this, groupInfo.getGroupType()), 22);

        // The add button is reused and relabelled; addFriend sends a join request when isGroup is
        // set.
        mAddFriendSendBtn.setVisibility(View.VISIBLE);
        mAddFriendSendBtn.setText(R.string.add_group);
        mBtnSendMessage.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.GONE);
        mRemarkView.setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_2).setVisibility(View.GONE);
        findViewById(R.id.friend_info_group_3).setVisibility(View.GONE);
        showNameStyle();
    }

    /**
     * Groups and users take different CustomInfoUtil calls. Only users pass the ID-style views and
     * a switch listener.
     */
    private void showNameStyle() {
        if (isGroup) {
            CustomInfoUtil.showCustomStyleById(true, mId, this, mNickNameView, mIvVip, null);
        } else {
            // Resets the ID row to the normal look first, so a special style from earlier data
            // does not persist when CustomInfoUtil applies the new one.
            applyIdStyle(false);
            CustomInfoUtil.showCustomStyleById(false, mId, this, mNickNameView, mIvVip,
                    mIvFriendGoodNum, new FriendProfileSwitchListener(this, 0));
        }
    }

    /**
     * 切换 ID 行的靓号样式或普通样式。
     */
    void applyIdStyle(boolean isGood) {
        mIdLabel.setText(isGood ? "靓号ID" : "用户ID");
        mIdLabel.setTextColor(getResources().getColor(
                isGood ? R.color.contact_good_id_label : com.tencent.qcloud.tuikit.timcommon.R.color.auth_txt_3));
        mIDView.setTextColor(getResources().getColor(
                isGood ? R.color.contact_good_id_text : com.tencent.qcloud.tuikit.timcommon.R.color.auth_txt_2));
        mIdRow.setBackgroundResource(
                isGood ? R.drawable.contact_good_id_row_bg : R.drawable.contact_id_row_bg);
        mBtnCopyId.setBackgroundResource(
                isGood ? R.drawable.contact_good_id_copy_bg : R.drawable.contact_copy_btn_bg);
        // 复制按钮图标颜色：靓号使用靓号文字颜色，普通用户清除着色。
        mBtnCopyId.setImageTintList(isGood ? ColorStateList.valueOf(getResources().getColor(R.color.contact_good_id_text)) : null);
    }

    private void showAccountId() {
        // Priority is showAccId, then queriedAppId, then mId, then an empty string. Example:
        // showAccId "" and queriedAppId "88" show "88"; both empty and mId null show "".
        String idText = !TextUtils.isEmpty(showAccId) ? showAccId : queriedAppId;
        mIDView.setText(TextUtils.isEmpty(idText) ? (mId != null ? mId : "") : idText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is the remark editor started from editRemarkClick. Any other result code, such
        // as a cancel, falls through and changes nothing.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            presenter.getUsersInfo(mId, new ContactItemBean());
            return;
        }
        // 聊天背景图选择结果处理
        if (requestCode == 1001 && data != null) {
            ImageSelectActivity.ImageBean imageBean = (ImageSelectActivity.ImageBean) data.getSerializableExtra("data");
            if (imageBean == null) {
                TUIContactLog.e("FriendProfileNewUIActivity", "onActivityResult imageBean is null");
                return;
            }
            String backgroundUri = imageBean.getLocalPath();
            String thumbnailUrl = imageBean.getThumbnailUri();
            TUIContactLog.d("FriendProfileNewUIActivity", "onActivityResult backgroundUri = " + backgroundUri);
            // Remembered so reopening the picker preselects this image.
            mChatBackgroundThumbnailUrl = thumbnailUrl;
            HashMap<String, Object> param = new HashMap<>();
            param.put("chatId", mChatId);
            // Both URIs are sent as one comma-joined string, thumbnail first, e.g.
            // "thumb.png,/local/full.png", to the chat service keyed by mChatId.
            param.put("chatBackgroundUri", thumbnailUrl + "," + backgroundUri);
            TUICore.callService("TUIChatService", "updateDatastoreChatUri", param);
        }
    }

    // ── 聊天背景相关 ──────────────────────────────────────────────

    private String mChatBackgroundThumbnailUrl;

    /**
     * Builds 8 picker items: a default entry at index 0, then backgrounds numbered 1 to 7, each
     * with a full-size image and a thumbnail URL. The result comes back to onActivityResult with
     * request code 1001.
     */
    void setChatBackground() {
        ArrayList<ImageSelectActivity.ImageBean> data = new ArrayList<>();
        ImageSelectActivity.ImageBean defaultBean = new ImageSelectActivity.ImageBean();
        defaultBean.setDefault(true);
        data.add(defaultBean);

        int total = 7; // 背景图数量，编号从 1 开始
        for (int i = 1; i <= total; i++) {
            ImageSelectActivity.ImageBean bean = new ImageSelectActivity.ImageBean();
            String serialStr = "" + i;
            bean.setImageUri("https://im.sdk.qcloud.com/download/tuikit-resource/conversation-backgroundImage/backgroundImage_" + serialStr + "_full.png");
            String thumbnailStr = i + "";
            bean.setThumbnailUri("https://im.sdk.qcloud.com/download/tuikit-resource/conversation-backgroundImage/backgroundImage_" + thumbnailStr + ".png");
            data.add(bean);
        }
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("title", getResources().getString(R.string.chat_background_title));
        intent.putExtra("spanCount", 2);
        // Cell size in pixels for the two-column grid, converted from dp with the device density.
        intent.putExtra("itemWidth", ScreenUtil.dip2px(186f));
        intent.putExtra("itemHeight", ScreenUtil.dip2px(124f));
        intent.putExtra("data", data);
        // A stored thumbnail is preselected unless it is empty or equals the sentinel string for
        // the default background. In those cases the default entry at index 0 is selected.
        if (!TextUtils.isEmpty(mChatBackgroundThumbnailUrl) && !TextUtils.equals("chat/conversation/background/default/url", mChatBackgroundThumbnailUrl)) {
            intent.putExtra("selected", new ImageSelectActivity.ImageBean(mChatBackgroundThumbnailUrl, "", false));
        } else {
            intent.putExtra("selected", data.get(0));
        }
        // The extra key is spelled exactly as the picker reads it.
        intent.putExtra("needdowmload", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * Group mode sends a join request with an empty message and closes the page on success. User
     * mode first checks the login user's own blacklist, then sends the HTTP friend request.
     */
    void addFriend() {
        if (isGroup) {
            final String message = "";
            presenter.joinGroup(mId, message, new IUIKitCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    ToastUtil.toastShortMessage(getString(R.string.success));
                    finish();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ToastUtil.toastShortMessage(getString(R.string.contact_add_failed) + " " + errMsg);
                }
            });
        } else {
            // The progress dialog is dismissed on every exit path below: early returns, the
            // blacklist hit, or the HTTP onComplete.
            ViewUtils.showProgressDialog(this, "", true);
            V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
                @Override
                public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                    // The SDK callback can arrive after the page is gone, so no dialog or request
                    // is started then.
                    if (isFinishing() || isDestroyed()) {
                        ViewUtils.dismissProgressDialog();
                        return;
                    }
                    if (v2TIMFriendInfos != null) {
                        for (V2TIMFriendInfo info : v2TIMFriendInfos) {
                            // Only an entry matching the viewed user matters. A hit shows the
                            // blacklist dialog instead of sending the request.
                            if (info != null && TextUtils.equals(mId, info.getUserID())) {
                                ViewUtils.dismissProgressDialog();
                                showAddFriendFailure(FriendAddFailure.Kind.PEER_IN_MY_BLACKLIST, null);
                                return;
                            }
                        }
                    }
                    requestAddFriend();
                }

                @Override
                public void onError(int code, String desc) {
                    if (isFinishing() || isDestroyed()) {
                        ViewUtils.dismissProgressDialog();
                        return;
                    }
                    // A failed blacklist lookup does not block adding; the request is sent anyway.
                    requestAddFriend();
                }
            });
        }
    }

    private void requestAddFriend() {
        BaseRequestBean requestBean = new BaseRequestBean();
        // Example: from 22 sends type 2 with appid=addValue; from 2 sends type 2 with
        // appid=groupId; from 1 sends type 1 with appid=showAccId.
        requestBean.addParams("type", (from == 22 ? 2 : from));
        requestBean.addParams("toAccount", mId);
        requestBean.addParams("appid",
                (from == 2 ? groupId
                        : from == 22 ? addValue : showAccId));
        requestBean.addParams("msg", "");
        requestBean.addParams("remark", "");
        HttpClient.addFriends(requestBean, new HttpInterface() {
            @Override
            public void onComplete() {
                ViewUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                // The two-argument failure passes its message as the detail and null as the
                // message, so classify and the toast see the server text as detail.
                onFailure(code, null, message);
            }

            @Override
            public void onFailure(int code, String message, String detail) {
                // No dialog is shown on a closed page.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                showAddFriendFailure(FriendAddFailure.classify(message, detail), detail);
            }

            @Override
            public void onSuccess(int code, BaseResponseData response) {
                ToastUtil.toastShortMessage("已发送申请");
                // On success the page closes at once; no friend state is refreshed here.
                finish();
            }
        }, 1);
    }

    /** 按失败类型弹出对应提示弹窗 */
    private void showAddFriendFailure(FriendAddFailure.Kind kind, String detail) {
        TUIKitDialog dialog = new TUIKitDialog(this).builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setDialogWidth(0.75f);

        switch (kind) {
            case PEER_IN_MY_BLACKLIST:
                dialog.setTitle("对方在你的黑名单中")
                        .setContent("需要先把对方移出黑名单，才能添加为好友。")
                        .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), new ShortcutClickListener(3))
                        .setPositiveButton("移出黑名单", new FriendProfileClickListener(this, 15));
                break;
            case IN_PEER_BLACKLIST:
                dialog.setTitle("无法添加")
                        .setContent("你已被对方拉黑，无法添加对方为好友。")
                        .setPositiveButton("知道了", new ShortcutClickListener(4));
                break;
            case PEER_DENIES_ALL:
                dialog.setTitle("无法添加")
                        .setContent("对方设置了不允许任何人添加好友。")
                        .setPositiveButton("知道了", new ShortcutClickListener(5));
                break;
            default:
                ToastUtil.toastShortMessage(FriendAddFailure.otherMessage(detail));
                return;
        }
        dialog.show();
    }

    /**
     * Removes the viewed user from the blacklist after the add attempt was refused for that
     * reason. It does not resend the friend request, so the user must press add again.
     */
    void removeBlackBeforeAdding() {
        presenter.deleteFromBlackList(Arrays.asList(mId), new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Keeps the blacklist switch in step with the new server state.
                mAddBlackView.setCheckedSilently(false);
                ToastUtil.toastShortMessage("已移出黑名单，可以添加好友了");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("移出黑名单失败：" + errMsg);
            }
        });
    }

    /**
     * Precondition: friendApplicationBean is set, which happens only in friend-application mode.
     */
    void refuseFriend() {
        presenter.refuseFriendApplication(friendApplicationBean, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtil.toastShortMessage("已拒绝申请");
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("拒绝失败: " + errMsg);
            }
        });
    }

    /**
     * On success a greeting is sent to the new friend, passed through AppUtils.encryptText, and
     * the page closes without waiting for the send result.
     */
    void acceptFriend() {
        presenter.acceptFriendApplication(friendApplicationBean, 1, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtil.toastShortMessage("已接受申请");
                V2TIMManager.getInstance().sendC2CTextMessage(AppUtils.encryptText("Hi"), friendApplicationBean.getUserId(), new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("接受失败: " + errMsg);
            }
        });
    }

    /**
     * Accepts a join request through the presenter and closes the page on success; failures only
     * toast.
     */
    void acceptJoinGroupApply(ContactGroupApplyInfo info) {
        presenter.acceptJoinGroupApply(info, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtil.toastShortMessage("已同意入群申请");
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("操作失败: " + errMsg);
            }
        });
    }

    void refuseJoinGroupApply(ContactGroupApplyInfo info) {
        // The refusal carries an empty reason string.
        presenter.refuseJoinGroupApply(info, "", new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtil.toastShortMessage("已拒绝入群申请");
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("操作失败: " + errMsg);
            }
        });
    }

    @Override
    public void onDataSourceChanged(ContactItemBean dataSource) {
        setViewContentFromItemBean(dataSource);
        setupExtension();
        if (dataSource.isFriend()) {
            updateMessageOptionView();
            mClearMessageBtn.setVisibility(View.VISIBLE);
        }
        // mNickname was just set from the bean, so this repeats the nickname-or-ID fallback.
        if (!TextUtils.isEmpty(mNickname)) {
            mNickNameView.setText(mNickname);
        } else {
            mNickNameView.setText(mId);
        }
        if (!TextUtils.isEmpty(dataSource.getAvatarUrl())) {
            GlideEngine.loadUserIcon(mHeadImageView, dataSource.getAvatarUrl(), 22);
        }
        // The ID row and add button are handled as in initData: if showAccId is unknown,
        // queryUserId runs and may change the button when it returns.
        showAccountId();
        if (!TextUtils.isEmpty(showAccId)) {
            if (!dataSource.isFriend()) {
                mAddFriendSendBtn.setVisibility(View.VISIBLE);
            }
        } else {
            queryUserId();
        }
        if (TextUtils.equals(mId, TUILogin.getLoginUser())) {
            mAddFriendSendBtn.setVisibility(View.GONE);
        }
        // For a manager caller this comes last and shows the add button for any non-friend, after
        // the self check above.
        if ((currUserIsManager || loginUserIsManager) && !dataSource.isFriend()) {
            mAddFriendSendBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the group's custom info entry "group_appid", decodes its bytes as UTF-8, trims
     * whitespace and shows it as the ID. A missing group, map or key leaves the displayed ID
     * unchanged, and errors are ignored.
     */
    private void queryGroupAppId() {
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(mId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                if (isFinishing() || v2TIMGroupInfoResults == null || v2TIMGroupInfoResults.isEmpty()
                        || v2TIMGroupInfoResults.get(0).getGroupInfo() == null) {
                    return;
                }
                V2TIMGroupInfo groupInfo = v2TIMGroupInfoResults.get(0).getGroupInfo();
                Map<String, byte[]> map = groupInfo.getCustomInfo();
                byte[] appId = map == null ? null : map.get("group_appid");
                if (appId != null) {
                    queriedAppId = new String(appId, StandardCharsets.UTF_8).trim();
                    showAccountId();
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * Runs only with a non-empty groupId. It requests one member (mId) and reads its mute-until
     * time.
     */
    private void getMemberInfo() {
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupId, Arrays.asList(mId), new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                // An empty answer, for example when the user is no longer in the group, hides both
                // management rows.
                if (v2TIMGroupMemberFullInfos == null || v2TIMGroupMemberFullInfos.size() == 0) {
                    mMuteGroupBtn.setVisibility(View.GONE);
                    mRemoveGroupBtn.setVisibility(View.GONE);
                    return;
                }
                long muteUntil = v2TIMGroupMemberFullInfos.get(0).getMuteUntil();
                isMute = WQGroupMute.isMuted(muteUntil);
                updateMuteButton(muteUntil);
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * Sets the title and subtitle from isMute. A timed mute formats muteUntil, in seconds, as a
     * date after multiplying by 1000; for example 60 seconds becomes 60000 ms for Date. A
     * permanent mute shows fixed text instead.
     */
    private void updateMuteButton(long muteUntil) {
        // 正在禁言时展示「解除禁言」，并把到期时间写进副标题。
        mMuteGroupBtn.setTitle(isMute ? "解除禁言" : "禁言");
        if (!isMute) {
            mMuteGroupBtn.setContent("永久禁言，之后可随时解除");
            return;
        }
        if (WQGroupMute.isPermanent(muteUntil)) {
            mMuteGroupBtn.setContent("已永久禁言");
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("禁言至 M月d日 HH:mm", Locale.CHINA);
            mMuteGroupBtn.setContent(fmt.format(new Date(muteUntil * 1000L)));
        }
    }

    /**
     * Lifting a mute runs muteMember at once. Muting shows a confirmation dialog whose positive
     * button carries a numbered listener.
     */
    void muteMemberDialog() {
        // 解除禁言直接执行；永久禁言需弹窗确认。
        if (isMute) {
            muteMember();
            return;
        }
        new TUIKitDialog(this).builder()
                .setTitle("确定永久禁言该群员吗？之后可随时解除禁言。")
                .setPositiveButton(getString(com.tencent.qcloud.tuicore.R.string.sure), new FriendProfileClickListener(this, 18))
                .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), new ShortcutClickListener(6))
                .show();
    }

    void removeMemberDialog() {
        new TUIKitDialog(this).builder()
                .setTitle("确认移除该群员？")
                .setPositiveButton(getString(com.tencent.qcloud.tuicore.R.string.sure), new FriendProfileClickListener(this, 17))
                .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), new ShortcutClickListener(7))
                .show();
    }

    void muteMember() {
        // 0 解除禁言，-1 永久禁言
        int duration = isMute ? 0 : -1;
        // Duration 0 is sent when currently muted and -1 otherwise.
        V2TIMManager.getGroupManager().muteGroupMember(groupId, mId, duration, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The flag flips only after the SDK confirms. On error both the flag and the row
                // stay as they were.
                isMute = !isMute;
                // 本地立即刷新 UI
                updateMuteButton(isMute ? 4294967295L : 0L);
                ToastUtil.toastShortMessage(isMute ? "已永久禁言" : "已解除禁言");
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Kicks the single viewed member with an empty reason and closes the page on success. On
     * failure the SDK's description is shown as a long toast.
     */
    void removeMember() {
        String reason = "";
        V2TIMManager.getGroupManager().kickGroupMember(groupId, Arrays.asList(mId), reason,
                new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                        ToastUtil.toastLongMessage("移除成功");
                        finish();
                    }

                    @Override
                    public void onError(int i, String s) {
                        ToastUtil.toastLongMessage(s);
                    }
                });
    }

    /**
     * Confirmation only; the clearing is done by clearHistoryConfirmed, reached through the
     * numbered positive-button listener.
     */
    void clearHistory() {
        new TUIKitDialog(this).builder()
                .setTitle(getString(R.string.clear_msg_tip))
                .setPositiveButton(getString(com.tencent.qcloud.tuicore.R.string.sure), new FriendProfileClickListener(this, 16))
                .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), new ShortcutClickListener(8))
                .show();
    }

    void clearHistoryConfirmed() {
                    // This page clears nothing itself. It publishes a TUICore event that carries
                    // the friend's ID.
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("friendId", mId);
                    TUICore.notifyEvent("eventUser", "eventSubKeyC2CClearMessage", param);
    }

    /**
     * Wraps the single viewed user in a list because the presenter takes a batch. With no
     * presenter the toggle has no effect.
     */
    void messageOptChanged(WSwitch v, boolean isChecked) {
        if (presenter != null) {
            List<String> userList = new ArrayList<>();
            userList.add(mId);
            presenter.setC2CReceiveMessageOpt(userList, isChecked);
        }
    }

    void conversationTopChanged(WSwitch v, boolean isChecked) {
        if (presenter != null) {
            presenter.setConversationTop(mId, isChecked);
        }
    }

    /**
     * Turning the switch on does not block yet: the switch is set back to off and a confirmation
     * dialog opens. addBlack sets it on again once the server agrees. Turning it off removes the
     * user directly.
     */
    void blackListToggled(WSwitch switchButton, boolean isBlackList) {
        if (isBlackList) {
            // 加入黑名单前二次确认
            mAddBlackView.setCheckedSilently(false);
            confirmAddBlack();
        } else {
            deleteBlack();
        }
    }

    /**
     * Confirmation dialog for blocking. The positive button has its own text colour and a numbered
     * listener; cancel only closes the dialog.
     */
    private void confirmAddBlack() {
        new TUIKitDialog(this).builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setDialogWidth(0.75f)
                .setTitle("加入黑名单？")
                .setContent("加入后，对方不能再给你发消息，你们的好友关系会同时解除。聊天记录会保留，这个会话会从消息列表移除。")
                .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), new ShortcutClickListener(9))
                .setPositiveButton("加入黑名单", new FriendProfileClickListener(this, 10))
                .setPositiveButtonTextColor(0xFFE5484D)
                .show();
    }

    /**
     * Confirmation only; the removal itself is in deleteFriendConfirmed.
     */
    void deleteFriend() {
        new TUIKitDialog(this).builder()
                .setTitle("确认删除该好友？")
                .setPositiveButton(getString(com.tencent.qcloud.tuicore.R.string.sure), new FriendProfileClickListener(this, 14))
                .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), new ShortcutClickListener(10))
                .show();
    }

    void deleteFriendConfirmed() {
                    ArrayList<String> userList = new ArrayList<>();
                    userList.add(mId);
                    // Deletes this one friend and closes the page on success; failures toast and
                    // keep the page open.
                    presenter.deleteFriend(userList, new IUIKitCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            finish();
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            ToastUtil.toastShortMessage("删除失败: " + errMsg);
                        }
                    });
    }

    void reportChat() {
        Bundle bundle = new Bundle();
        // Opens the report screen through TUICore with report type "1" and the viewed user as
        // target.
        bundle.putString("reportType", "1");
        bundle.putString("targetAccid", mId);
        TUICore.startActivity("ReportChatActivity", bundle);
    }

    void chat() {
        if (TextUtils.isEmpty(mId)) {
            return;
        }
        String remark = mContactInfo == null ? null : mContactInfo.getRemark();
        // The chat title is the remark, else the nickname, else the ID. Example: remark "" and
        // nickname "Ann" give "Ann".
        String chatName = TextUtils.isEmpty(remark) ? (TextUtils.isEmpty(mNickname) ? mId : mNickname) : remark;
        Bundle bundle = new Bundle();
        bundle.putString("chatId", mId);
        bundle.putString("chatName", chatName);
        // Chat type 1 is passed for this one-to-one chat; this page closes after starting it.
        bundle.putInt("chatType", 1);
        TUICore.startActivity("TUIC2CChatNewActivity", bundle);
        finish();
    }

    /**
     * Loads the message-receive option for the viewed user into its switch. Errors leave the
     * switch unchanged.
     */
    private void updateMessageOptionView() {
        List<String> userList = new ArrayList<>();
        userList.add(mId);
        presenter.getC2CReceiveMessageOpt(userList, new IUIKitCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                mMessageOptionView.setChecked(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    /**
     * On success the switch stays off as the user left it. On failure it is set back to on, so it
     * matches the server.
     */
    private void deleteBlack() {
        presenter.deleteFromBlackList(Arrays.asList(mId), new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtil.toastShortMessage("已移出黑名单");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mAddBlackView.setCheckedSilently(true);
                ToastUtil.toastShortMessage("移出黑名单失败：" + errMsg);
            }
        });
    }

    void addBlack() {
        // Copied into a final local so the callback works on the user that was blocked, even after
        // the page has reloaded.
        final String userId = mId;
        presenter.addToBlackList(Arrays.asList(userId), new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Runs before the lifecycle check, so the conversation is hidden even if the page
                // has already closed.
                hideConversation(userId);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ToastUtil.toastShortMessage("已加入黑名单");
                mAddBlackView.setCheckedSilently(true);
                // Reloads the user so onDataSourceChanged re-renders with the new friend and
                // blacklist state.
                presenter.getUsersInfo(userId, new ContactItemBean());
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mAddBlackView.setCheckedSilently(false);
                ToastUtil.toastShortMessage("加入黑名单失败：" + errMsg);
            }
        });
    }

    /** 拉黑后把该用户的会话从聊天列表中隐藏。 */
    private static void hideConversation(String userId) {
        // Builds the one-to-one conversation ID from a "c2c_" prefix plus the user ID and marks it
        // hidden. Static, so the callback holds no reference to the activity; only failures are
        // logged.
        String conversationId = "c2c_" + userId;
        V2TIMManager.getConversationManager().markConversation(
                Collections.singletonList(conversationId),
                V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE,
                true,
                new V2TIMValueCallback<java.util.List<V2TIMConversationOperationResult>>() {
                    @Override
                    public void onSuccess(java.util.List<V2TIMConversationOperationResult> result) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        TUIContactLog.e("FriendProfileNewUIActivity",
                                "hide conversation failed, code: " + code);
                    }
                });
    }

    /**
     * Asks the app server for the app-level ID of mId. A found "appid" is stored in queriedAppId
     * and shown. If none is found, the add button is shown only when a manager is viewing a loaded
     * non-friend, and hidden otherwise. Failures are ignored.
     */
    private void queryUserId() {
        BaseRequestBean requestBean = new BaseRequestBean();
        requestBean.addParams("accid", mId);
        HttpClient.queryUserId(requestBean, new HttpInterface() {
            @Override
            public void onComplete() {
                ViewUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(int code, BaseResponseData data) {
                // The response payload is serialized and parsed again so its keys can be read as a
                // JSONObject whatever its runtime type.
                JSONObject json = JSON.parseObject(JSON.toJSONString(data.getData()));
                if (json == null || !json.containsKey("appid")
                        || TextUtils.isEmpty(json.getString("appid"))) {
                    // When mContactInfo is still null, because the user has not loaded yet, this
                    // always hides the button; onDataSourceChanged may show it again later.
                    if ((currUserIsManager || loginUserIsManager) && mContactInfo != null && !mContactInfo.isFriend()) {
                        mAddFriendSendBtn.setVisibility(View.VISIBLE);
                    } else {
                        mAddFriendSendBtn.setVisibility(View.GONE);
                    }
                    return;
                }
                queriedAppId = json.getString("appid");
                showAccountId();
            }
        }, 1);
    }

    /** An extension row's click: the entry's listener is told, with no parameters. */
    public static void onExtensionRowClick(TUIExtensionInfo info, View view) {
        if (info.getExtensionListener() != null) {
            info.getExtensionListener().onClicked(null);
        }
    }

    // The dismiss-only buttons of this page's dialogs (cancel, "知道了"): the dialog closes by
    // itself and nothing else runs.
    public static void onUnblockPeerCancelled(View view) {
    }

    public static void onBlockedByPeerAcknowledged(View view) {
    }

    public static void onPeerDeniesAllAcknowledged(View view) {
    }

    public static void onMuteMemberCancelled(View view) {
    }

    public static void onRemoveMemberCancelled(View view) {
    }

    public static void onClearHistoryCancelled(View view) {
    }

    public static void onAddBlackCancelled(View view) {
    }

    public static void onDeleteFriendCancelled(View view) {
    }
}
