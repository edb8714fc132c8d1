/*
 * Renders and edits the details screen of one chat group as a LinearLayout. init inflates the
 * layout and wires the click and switch listeners once. setGroupInfo then fills the rows and sets
 * row visibility from the owner/manager role and the VIP level, and starts the manager and
 * linkable lookups. Switch toggles call GroupInfoPresenter or GroupManagerPresenter
 * asynchronously, and each callback first checks, through isCurrentGroup, whether a different
 * group has been bound since it started. The linkable lookup also uses a generation counter and
 * pending flags so that a stale read cannot overwrite a save in progress. setGroupInfoPresenter
 * must run before setGroupInfo or any click, because mPresenter is used without a null check.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.annotation.Nullable;

import cn.com.chinatelecom.account.api.c.i_2;

import app.ui.layout.ViewUtils;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerViewNew;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionActivity;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.util.CustomInfoUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.timcommon.util.WQGroupLinkPolicy;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.interfaces.IGroupMemberLayout;
import com.tencent.qcloud.tuikit.tuigroup.newui.interfaces.IGroupMemberListener;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.GroupInfoFragmentNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.GroupLevelDetailActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.GroupMemberActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.GroupNoticeActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.GroupUpgradeActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.ManageGroupActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.newui.page.ModifyGroupTextActivityNew;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupManagerPresenter;
import com.tencent.qcloud.tuikit.tuigroup.util.TUIGroupLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as an IGroupMemberLayout, so group changes can be pushed in through onGroupInfoChanged and
 * onGroupInfoModified. It is also its own OnClickListener: init registers this for most rows, and
 * onClick tells them apart by view id.
 */
public class GroupInfoLayoutNew extends LinearLayout implements IGroupMemberLayout, View.OnClickListener {
    private static final String TAG = GroupInfoLayoutNew.class.getSimpleName();
    // base
    private TitleBarLayout mTitleBar;
    /**
     * The group currently shown, or null until the first setGroupInfo. Each setGroupInfo replaces
     * it with the passed object, and async callbacks compare against its id to decide whether
     * their result still applies.
     */
    private GroupInfo mGroupInfo;
    /**
     * Supplied from outside through setGroupInfoPresenter; this class never creates it.
     */
    private GroupInfoPresenter mPresenter;
    /**
     * Optional receiver for owner transfer and chat-background requests; every use is
     * null-checked.
     */
    private OnButtonClickListener mListener;
    private IGroupMemberListener mMemberPreviewListener;
    private GroupInfoFragmentNew.OnModifyGroupAvatarListener onModifyGroupAvatarListener;
    /**
     * True while a top, not-disturb or fold request chain is running; setChatSettingsSaving keeps
     * it in step with the switch locks. setGroupInfo reapplies it, so a refresh of the same group
     * during a save keeps the switches locked, and it is cleared when a different group is bound.
     */
    private boolean chatSettingsSavePending;
    /**
     * Set as soon as a linkable query is sent, not when it answers, so repeated refreshes for the
     * same appid do not stack requests. It is reset only when a different group is bound.
     */
    private boolean alreadyGetLinkableStatus = false;
    /**
     * Incremented by each linkable fetch, each linkable save and each switch to another group. A
     * fetch callback compares the value it captured and drops its result once the value has moved
     * on.
     */
    private int linkableRequestGeneration;
    /**
     * True from the start of a linkable save until its callback runs; getLinkable returns early
     * meanwhile.
     */
    private boolean linkableSavePending;
    /**
     * The id string last passed to getLinkable; with alreadyGetLinkableStatus it skips repeated
     * queries for the same id.
     */
    private String linkableGroupAppId;

    // content
    private LineControllerViewNew mMemberView;
    private LineControllerViewNew mGroupManageView;
    /**
     * Created in init; serves the owner, manager and linkable lookups, while mPresenter serves
     * everything else.
     */
    private GroupManagerPresenter managerPresenter;
    /**
     * Owner at index 0, followed by the managers; getManager rebuilds it and hands it to the
     * adapter.
     */
    private List<GroupMemberInfo> mGroupManagers = new ArrayList<>();

    private GridView memberList;
    private GroupInfoAdapterNew mMemberAdapter;

    private TextView mDissolveBtn;

    // detail
    private View groupDetailArea;
    private ImageView mGroupIcon;
    private TextView mGroupNameView;
    private LineControllerViewNew mGroupTypeView;
    private ImageView mGroupVipView;
    private LineControllerViewNew mGroupUpgradeView;
    private TextView mGroupIDView;
    private ImageView mGroupDetailArrow;
    private LinearLayout llGroupLevelInfo;
    private ImageView mGoodNumView;
    private LineControllerViewNew mJoinTypeView;

    private LineControllerViewNew mNickView;
    private LineControllerViewNew mInviteTypeView;
    private LineControllerViewNew mMsgRevOptionSwitchView;
    private LineControllerViewNew mFoldGroupChatSwitchView;
    private LineControllerViewNew mTopSwitchView;
    private View mGroupNotice;
    private TextView mGroupNoticeContent;
    private TextView mChangeOwnerBtn;
    private LineControllerViewNew mClearMsg;
    private LineControllerViewNew mChatBackground;
    private LineControllerViewNew teamExpireDate;
    private LineControllerViewNew linkable;
    private LineControllerViewNew forbidBack;     // 禁止回群
    private LineControllerViewNew privateMode;    // 私密群
    private LineControllerViewNew noticeMode;     // 公告模式
    private LinearLayout layoutCustomSetting;  // 群自定义设置区块

    /**
     * Filled once from a resource array. GroupInfo.getJoinType and the selection result in
     * onGroupInfoModified are used directly as indexes, so the array order must match those codes.
     */
    private ArrayList<String> mJoinTypes = new ArrayList<>();
    private ArrayList<String> mInviteTypes = new ArrayList<>();
    /**
     * Derived from the higher_status custom entry, and only when that entry is present and
     * non-empty. It selects the upgrade or level-detail screen in onClick and, for managers, the
     * visibility of the custom-settings block and the expiry row.
     */
    boolean isVipGroup = false;

    /**
     * Each of the three constructors calls init, so the layout is inflated and wired whichever
     * constructor inflation uses.
     */
    public GroupInfoLayoutNew(Context context) {
        super(context);
        init();
    }

    public GroupInfoLayoutNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupInfoLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Opens the member picker in select mode with a limit of 1, excluding the logged-in user so
     * the owner cannot pick themselves. The picked id is only forwarded to
     * mListener.onChangeGroupOwner; this view does not perform the transfer.
     */
    private void changeGroupOwner() {
        ArrayList<String> selectedMemberList = new ArrayList<>();
        selectedMemberList.add(TUILogin.getLoginUser());

        Bundle param = new Bundle();
        param.putBoolean("isSelectMode", true);
        param.putString("groupId", mGroupInfo.getId());
        param.putInt("limit", 1);
        param.putStringArrayList(
            "excludeList", selectedMemberList);
        param.putString(
            "title", getResources().getString(R.string.group_transfer_group_owner));

        // The context must implement ActivityResultCaller, otherwise this cast throws.
        TUICore.startActivityForResult((ActivityResultCaller) getContext(), GroupMemberActivityNew.class, param, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled picker returns no data, and then nothing happens.
                if (result.getData() == null) {
                    return;
                }
                ArrayList<String> newMemberList = result.getData().getStringArrayListExtra(
                    "list");
                if (newMemberList == null || newMemberList.isEmpty()) {
                    return;
                }
                String id = newMemberList.get(0);
                if (null != mListener) {
                    mListener.onChangeGroupOwner(id);
                }
            }
        });
    }

    /**
     * Maps the IM group type to a display label. Private and Work share one label, and ChatRoom
     * and Meeting share another; for example "Meeting" yields the chat_room string. Null, empty or
     * unknown types yield "", leaving the type row blank. onClick compares this label to block
     * join-type changes.
     */
    private String convertGroupText(String groupType) {
        if (!TextUtils.isEmpty(groupType)) {
            if (TextUtils.equals(groupType, "Private") || TextUtils.equals(groupType, "Work")) {
                return getContext().getString(R.string.private_group);
            } else if (TextUtils.equals(groupType, "Public")) {
                return getContext().getString(R.string.public_group);
            } else if (TextUtils.equals(groupType, "ChatRoom") || TextUtils.equals(groupType, "Meeting")) {
                return getContext().getString(R.string.chat_room);
            } else if (TextUtils.equals(groupType, "Community")) {
                return getContext().getString(R.string.community_group);
            }
        }
        return "";
    }

    /**
     * Copies whatever the ID label shows. setGroupInfo may have replaced the IM id there with the
     * group_appid value. Blank text or a missing clipboard service aborts silently, without a
     * toast.
     */
    void copyGroupId() {
        String groupId = mGroupIDView.getText().toString().trim();
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(
            Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = ClipData.newPlainText("ID", groupId);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.toastShortMessage(getResources().getString(R.string.group_id_copied));
    }

    /**
     * Starts the report screen by its registered name through TUICore, passing report type "2" and
     * the IM group id, not the appid shown in the label. Nothing happens when no group is bound.
     */
    void reportGroupChat() {
        if (mGroupInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("reportType", "2");
        bundle.putString("targetGroupTid", mGroupInfo.getId());
        TUICore.startActivity("ReportChatActivity", bundle);
    }

    /**
     * Queries whether the group is linkable. The query is skipped while a save is pending, or when
     * the same appid has already been queried. For example, two setGroupInfo calls with appid "A"
     * send a single request; if the user toggles linkable before it answers,
     * onCustomSettingChecked moves the generation on and the reply is discarded.
     */
    private void getLinkable(String groupAppId) {
        if (linkableSavePending || (alreadyGetLinkableStatus && TextUtils.equals(
            linkableGroupAppId, groupAppId))) {
            return;
        }
        final GroupInfo groupInfo = mGroupInfo;
        // Pre-increment gives this request its own generation value; any later fetch, save or
        // group switch invalidates it.
        final int generation = ++linkableRequestGeneration;
        linkableGroupAppId = groupAppId;
        // Stays true after a failed load too, so the same appid is not queried again until a
        // different group is bound.
        alreadyGetLinkableStatus = true;
        // The switch is disabled and its note cleared while the query is in flight.
        linkable.getSwitchView().setEnabled(false);
        linkable.setSwitchNote(null);
        managerPresenter.getLinkable(groupAppId, new IUIKitCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (generation != linkableRequestGeneration
                    || !isCurrentGroup(groupInfo)) {
                    return;
                }
                // A null reply counts as off, the same as false.
                linkable.setCheckedSilently(Boolean.TRUE.equals(data));
                linkable.setMask(false);
                // The result is cached under the IM group id, even though the query used the
                // appid.
                WQGroupLinkPolicy.store(groupInfo.getId(), Boolean.TRUE.equals(data));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (generation != linkableRequestGeneration
                    || !isCurrentGroup(groupInfo)) {
                    return;
                }
                // On failure the switch shows off and masked, with a load-failure note.
                linkable.setCheckedSilently(false);
                linkable.setMask(true);
                linkable.setSwitchNote("加载失败");
            }
        });
    }

    /**
     * Chains two requests: the owner first, then the managers. The list is cleared and the owner
     * inserted before the managers are appended, so owner O with managers [A, B] gives [O, A, B].
     * The adapter is updated only after both requests succeed; an error at either step leaves the
     * adapter's earlier list in place.
     */
    private void getManager() {
        managerPresenter.loadGroupOwner(mGroupInfo.getId(), new IUIKitCallback<GroupMemberInfo>() {
            @Override
            public void onSuccess(GroupMemberInfo data) {
                mGroupManagers.clear();
                mGroupManagers.add(0, data);
                managerPresenter.loadGroupManager(mGroupInfo.getId(), new IUIKitCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccess(List<GroupMemberInfo> data) {
                        mGroupManagers.addAll(data);
                        mMemberAdapter.setGroupManagers(mGroupManagers);
                        mMemberAdapter.setData();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {}
                });
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {}
        });
    }

    /**
     * Initialize Views
     */
    private void init() {
        // managerPresenter is created before any view exists. inflate attaches the layout to this
        // view, so the findViewById calls below search this view's own children. Listeners set
        // here are attached once; per-group state is applied later in setGroupInfo.
        managerPresenter = new GroupManagerPresenter();
        View view = inflate(getContext(), R.layout.group_info_layout_new, this);
        mTitleBar = view.findViewById(R.id.group_info_title_bar);
        mTitleBar.setTitle(getResources().getString(R.string.group_detail), ITitleBarLayout.Position.MIDDLE);
        // The back arrow finishes the hosting activity, so the context must be an Activity.
        mTitleBar.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        mTitleBar.getRightGroup().setVisibility(GONE);
        mMemberView = (LineControllerViewNew) findViewById(R.id.group_member_bar);
        mMemberView.setOnClickListener(this);
        mMemberView.setCanNav(true);
        memberList = findViewById(R.id.group_members);
        mMemberAdapter = new GroupInfoAdapterNew();
        memberList.setAdapter(mMemberAdapter);
        mGroupTypeView = findViewById(R.id.group_type_bar);
        mGroupUpgradeView = findViewById(R.id.group_upgrade);
        mGroupUpgradeView.setOnClickListener(this);
        mGroupIDView = findViewById(R.id.group_account);
        // The copy and report buttons go through GroupInfoClickListener, with 0 and 1
        // respectively, instead of this class's onClick.
        findViewById(R.id.group_copy_id).setOnClickListener(new GroupInfoClickListener(this, 0));
        mGroupNameView = findViewById(R.id.group_name);
        mGroupVipView = findViewById(R.id.group_vip);
        mGoodNumView = findViewById(R.id.good_num);
        groupDetailArea = findViewById(R.id.group_detail_area);
        groupDetailArea.setOnClickListener(this);

        mGroupIcon = findViewById(R.id.group_icon);
        mGroupIcon.setOnClickListener(this);
        mGroupDetailArrow = findViewById(R.id.group_detail_arrow);
        llGroupLevelInfo = findViewById(R.id.llGroupLevelInfo);
        mGroupNotice = findViewById(R.id.group_notice);
        mGroupNoticeContent = findViewById(R.id.group_notice_content);
        mGroupNotice.setOnClickListener(this);
        mGroupManageView = (LineControllerViewNew) findViewById(R.id.group_manage);
        mGroupManageView.setOnClickListener(this);
        mJoinTypeView = (LineControllerViewNew) findViewById(R.id.join_type_bar);
        mJoinTypeView.setOnClickListener(this);
        mJoinTypeView.setCanNav(true);
        // Loaded once and indexed by join-type code; see mJoinTypes.
        String[] join = getResources().getStringArray(R.array.group_join_type);
        mJoinTypes.addAll(Arrays.asList(join));
        mInviteTypeView = (LineControllerViewNew) findViewById(R.id.invite_type_bar);
        mInviteTypeView.setOnClickListener(this);
        mInviteTypeView.setCanNav(true);
        String[] invite = getResources().getStringArray(R.array.group_invite_type);
        mInviteTypes.addAll(Arrays.asList(invite));
        mNickView = (LineControllerViewNew) findViewById(R.id.self_nickname_bar);
        mNickView.setOnClickListener(this);
        mNickView.setCanNav(true);
        mTopSwitchView = (LineControllerViewNew) findViewById(R.id.chat_to_top_switch);
        // Captures the bound group, locks the chat switches for the duration of the request, and
        // on failure restores the previous state.
        mTopSwitchView.setCheckListener(new WSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(WSwitch buttonView, final boolean newStatus) {
                if (mGroupInfo == null) {
                    return;
                }
                final GroupInfo groupInfo = mGroupInfo;
                setChatSettingsSaving(true);
                mPresenter.setTopConversation(mGroupInfo.getId(), newStatus, new IUIKitCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // A reply for a group that is no longer shown is dropped. setGroupInfo has
                        // already reset the lock for the new group.
                        if (!isCurrentGroup(groupInfo)) {
                            return;
                        }
                        mGroupInfo.setTopChat(newStatus);
                        mTopSwitchView.setCheckedSilently(newStatus);
                        setChatSettingsSaving(false);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (!isCurrentGroup(groupInfo)) {
                            return;
                        }
                        ToastUtil.toastShortMessage(module + ", Error code = " + errCode + ", desc = " + errMsg);
                        // Reverts to the state before the toggle.
                        mTopSwitchView.setCheckedSilently(!newStatus);
                        setChatSettingsSaving(false);
                    }
                });
            }
        });
        mMsgRevOptionSwitchView = (LineControllerViewNew) findViewById(R.id.msg_rev_option);
        mFoldGroupChatSwitchView = (LineControllerViewNew) findViewById(R.id.fold_group_chat);
        mDissolveBtn = (TextView) findViewById(R.id.group_dissolve_button);
        mDissolveBtn.setOnClickListener(this);
        mChangeOwnerBtn = findViewById(R.id.group_change_owner_button);
        mChangeOwnerBtn.setOnClickListener(this);
        mChatBackground = (LineControllerViewNew) findViewById(R.id.chat_background);
        mChatBackground.setOnClickListener(this);
        mClearMsg = (LineControllerViewNew) findViewById(R.id.group_clear_msg);
        mClearMsg.setOnClickListener(this);
        findViewById(R.id.group_report_button).setOnClickListener(new GroupInfoClickListener(this, 1));
        teamExpireDate = (LineControllerViewNew) findViewById(R.id.teamExpireDate);
        layoutCustomSetting = (LinearLayout) findViewById(R.id.layoutCustomSetting);
        linkable = (LineControllerViewNew) findViewById(R.id.linkable);
        forbidBack = (LineControllerViewNew) findViewById(R.id.forbidBack);
        privateMode = (LineControllerViewNew) findViewById(R.id.privateMode);
        noticeMode = (LineControllerViewNew) findViewById(R.id.noticeMode);
        // Clips each section container's children to that container's outline.
        findViewById(R.id.group_members_group).setClipToOutline(true);
        findViewById(R.id.layoutCustomSetting).setClipToOutline(true);
        findViewById(R.id.group_info_group).setClipToOutline(true);
        findViewById(R.id.self_nickname_group).setClipToOutline(true);
        findViewById(R.id.chat_settings_group).setClipToOutline(true);
    }

    /**
     * Called at the end of setGroupInfo. The avatar size is 28% of 88dp: at density 3, 88dp is
     * 264px, and 264 × 0.28 = 73.92 rounds to 74px. The fallback icon depends on the group type.
     * Only owners see the transfer button, and the linkable row appears only for roles 400 and
     * 300.
     */
    private void initView() {
        final int groupAvatarSize = Math.round(ScreenUtil.dip2px(88f) * 0.28f);
        GlideEngine.loadUserIcon(mGroupIcon, mGroupInfo.getFaceUrl(),
            TUIUtil.getDefaultGroupIconResIDByGroupType(getContext(), mGroupInfo.getGroupType()), groupAvatarSize);
        if (!mGroupInfo.isCanManagerGroup()) {
            mGroupDetailArrow.setVisibility(GONE);
        }
        if (mGroupInfo.isOwner()) {
            mChangeOwnerBtn.setVisibility(VISIBLE);
        } else {
            mChangeOwnerBtn.setVisibility(GONE);
        }
        // 400: owner, 300: admin
        linkable.setVisibility(mGroupInfo.getRole() == 400 || mGroupInfo.getRole() == 300 ? VISIBLE : GONE);
    }

    /**
     * Compares by id, not by object identity, so a refreshed GroupInfo for the same group still
     * counts as current. It returns false while nothing is bound, and groupInfo must not be null.
     */
    private boolean isCurrentGroup(GroupInfo groupInfo) {
        return mGroupInfo != null && TextUtils.equals(groupInfo.getId(), mGroupInfo.getId());
    }

    /**
     * Only the exact UTF-8 text "1" counts as enabled. A null map, a missing key, "0", "true" and
     * " 1" are all off.
     */
    private static boolean isCustomSettingEnabled(Map<String, byte[]> customInfo, String key) {
        if (customInfo == null) {
            return false;
        }
        byte[] value = customInfo.get(key);
        return value != null && "1".equals(new String(value, StandardCharsets.UTF_8));
    }

    /**
     * Routes toggles of this switch to onCustomSettingChecked with a fixed custom-info key.
     */
    private void bindCustomSetting(final LineControllerViewNew view, final String key) {
        view.setCheckListener(new WSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(WSwitch buttonView, boolean isChecked) {
                onCustomSettingChecked(view, key, buttonView, isChecked);
            }
        });
    }

    /**
     * Writes the key as "1" or "0" through the presenter. The view is masked and a progress dialog
     * shown while the request runs. For linkable, the generation is bumped and the save marked
     * pending, so an in-flight getLinkable reply is discarded and new fetches are skipped until
     * the save returns.
     */
    public void onCustomSettingChecked(final LineControllerViewNew view, String key,
        WSwitch buttonView, final boolean status) {
        GroupInfo groupInfo = mGroupInfo;
        if (groupInfo == null) {
            return;
        }
        if (view == linkable) {
            linkableRequestGeneration++;
            linkableSavePending = true;
        }
        view.setMask(true);
        ViewUtils.showProgressDialog(getContext(), "", true);
        mPresenter.setCustomSetting(groupInfo.getId(), key, status ? "1" : "0", new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The dialog is dismissed before the current-group check, so it closes even when
                // the result is dropped.
                ViewUtils.dismissProgressDialog();
                if (!isCurrentGroup(groupInfo)) {
                    return;
                }
                if (view == linkable) {
                    linkableSavePending = false;
                    // Marks the status as known, so the next refresh for the same appid does not
                    // query and overwrite the value just saved.
                    alreadyGetLinkableStatus = true;
                    linkable.setSwitchNote(null);
                    WQGroupLinkPolicy.store(groupInfo.getId(), status);
                }
                // Builds a new map from the existing entries and overwrites only this key, so the
                // other settings survive. For example, {forbid_back:"1"} with notice_mode turned
                // on becomes {forbid_back:"1", notice_mode:"1"}.
                Map<String, byte[]> hashMap = new HashMap<>();
                if (null != mGroupInfo.getCustomInfo()) {
                    hashMap.putAll(mGroupInfo.getCustomInfo());
                }
                hashMap.put(key, (status ? "1" : "0").getBytes(StandardCharsets.UTF_8));
                mGroupInfo.setCustomInfo(hashMap);
                view.setCheckedSilently(status);
                view.setMask(false);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ViewUtils.dismissProgressDialog();
                if (!isCurrentGroup(groupInfo)) {
                    return;
                }
                // The pending flag is cleared on failure, but alreadyGetLinkableStatus is left as
                // it was.
                if (view == linkable) {
                    linkableSavePending = false;
                }
                // Restores the state from before the toggle.
                view.setCheckedSilently(!status);
                view.setMask(false);
                TUIGroupLog.e(TAG,
                    "custom Setting failed, code: " + errCode + "|desc: "
                        + ErrorMessageConverter.convertIMError(errCode, errMsg));
            }
        });
    }

    /**
     * Records the flag and disables the not-disturb and fold switches while saving. The top-chat
     * row is masked while saving and also whenever the group is folded, in line with the fold
     * handler, which unpins a group when it is folded.
     */
    private void setChatSettingsSaving(boolean saving) {
        chatSettingsSavePending = saving;
        mMsgRevOptionSwitchView.getSwitchView().setEnabled(!saving);
        mFoldGroupChatSwitchView.getSwitchView().setEnabled(!saving);
        mTopSwitchView.setMask(saving || (mGroupInfo != null && mGroupInfo.isFolded()));
    }

    /**
     * A null or empty notice shows the placeholder string instead of blank text.
     */
    private void showNotice(String notice) {
        if (mGroupNoticeContent == null) {
            return;
        }
        if (TextUtils.isEmpty(notice)) {
            mGroupNoticeContent.setText(getResources().getString(R.string.group_notice_row_empty));
        } else {
            mGroupNoticeContent.setText(notice);
        }
    }

    /**
     * Loads the member list for groupInfo and rebinds the whole view with the object returned;
     * errors are ignored.
     */
    public void getGroupMembers(GroupInfo groupInfo) {
        mPresenter.getGroupMembers(groupInfo, new IUIKitCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                setGroupInfo(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {}
        });
    }

    @Override
    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    /**
     * Only asks the presenter to load; nothing is bound in this method.
     */
    public void loadGroupInfo(String groupId) {
        mPresenter.loadGroupInfoOnlyMember(groupId);
    }

    /**
     * Requires a bound group. On success the local face URL is updated and the whole view rebound;
     * on failure a toast shows the code and message.
     */
    public void modifyGroupAvatar(final String imageUrl) {
        mPresenter.modifyGroupFaceUrl(mGroupInfo.getId(), imageUrl, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                mGroupInfo.setFaceUrl(imageUrl);
                setGroupInfo(mGroupInfo);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage(
                    ServiceInitializer.getAppContext().getString(R.string.modify_icon_fail) + ", code = " + errCode
                        + ", info = " + errMsg);
            }
        });
    }

    /**
     * Dispatches by view id, except the transfer button, which is compared by reference further
     * down. Every branch needs a bound group, so clicks before the first setGroupInfo only log.
     */
    @Override
    public void onClick(View v) {
        if (mGroupInfo == null) {
            TUIGroupLog.e(TAG, "mGroupInfo is NULL");
            return;
        }

        if (v.getId() == R.id.group_member_bar) {
            if (mMemberPreviewListener != null) {
                mMemberPreviewListener.forwardListMember(mGroupInfo);
            }
        } else if (v.getId() == R.id.group_detail_area) {
            // Only users who can manage the group may edit the name; type 1 tells the editor which
            // field it edits.
            if (mGroupInfo.isCanManagerGroup()) {
                Intent intent = new Intent(getContext(), ModifyGroupTextActivityNew.class);
                intent.putExtra("type", 1);
                intent.putExtra("group_id", mGroupInfo.getId());
                intent.putExtra("groupInfo", mGroupInfo);
                intent.putExtra("text", mGroupInfo.getGroupName());
                getContext().startActivity(intent);
            }
        } else if (v.getId() == R.id.group_icon) {
            if (mGroupInfo.isCanManagerGroup()) {
                if (onModifyGroupAvatarListener != null) {
                    onModifyGroupAvatarListener.onModifyGroupAvatar(mGroupInfo.getFaceUrl());
                }
            }
        } else if (v.getId() == R.id.group_notice) {
            Intent intent = new Intent(getContext(), GroupNoticeActivityNew.class);
            // The listener is registered on the activity class before launch, so a changed notice
            // updates both the local group and the label here.
            GroupNoticeActivityNew.setOnGroupNoticeChangedListener(new GroupNoticeActivityNew.OnGroupNoticeChangedListener() {
                @Override
                public void onChanged(String newNotice) {
                    if (mGroupInfo != null) {
                        mGroupInfo.setNotice(newNotice);
                    }
                    showNotice(newNotice);
                }
            });
            intent.putExtra("groupInfo", mGroupInfo);
            // NEW_TASK allows the start even if the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.self_nickname_bar) {
            Intent intent = new Intent(getContext(), ModifyGroupTextActivityNew.class);
            // Type 2 selects the nickname field in the shared editor.
            intent.putExtra("type", 2);
            intent.putExtra("group_id", mGroupInfo.getId());
            intent.putExtra("groupInfo", mGroupInfo);
            intent.putExtra("text", mPresenter.getNickName());
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.join_type_bar) {
            // Compares the displayed label, so both ChatRoom and Meeting groups, which share that
            // label, are blocked here.
            if (mGroupTypeView.getContent().equals(getContext().getString(R.string.chat_room))) {
                ToastUtil.toastLongMessage(getContext().getString(R.string.chat_room_tip));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.group_join_type));
            bundle.putStringArrayList("list", mJoinTypes);
            // Preselects the current join type by index.
            bundle.putInt("default_select_item_index", mGroupInfo.getJoinType());
            SelectionActivity.startListSelection(((Activity) getContext()), bundle, new SelectionActivity.OnResultReturnListener() {
                @Override
                public void onReturn(Object text) {
                    // The picker returns the chosen index as an Integer; modify type 3 matches the
                    // join-type case in onGroupInfoModified.
                    mPresenter.modifyGroupInfo((Integer) text, 3);
                }
            });
        } else if (v.getId() == R.id.group_upgrade) {
            // VIP groups open the level detail screen and others the upgrade screen; both receive
            // the IM group id as "tId".
            if (!isVipGroup) {
                Intent intent = new Intent((Activity) getContext(), GroupUpgradeActivityNew.class);
                intent.putExtra("tId", mGroupInfo.getId());
                ((Activity) getContext()).startActivity(intent);
            } else {
                Intent intent = new Intent((Activity) getContext(), GroupLevelDetailActivityNew.class);
                intent.putExtra("tId", mGroupInfo.getId());
                ((Activity) getContext()).startActivity(intent);
            }
        } else if (v.getId() == R.id.invite_type_bar) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.group_invite_type));
            bundle.putStringArrayList("list", mInviteTypes);
            bundle.putInt("default_select_item_index", mGroupInfo.getInviteType());
            SelectionActivity.startListSelection(((Activity) getContext()), bundle, new SelectionActivity.OnResultReturnListener() {
                @Override
                public void onReturn(Object text) {
                    // Modify type 4 marks an invite-type change.
                    mPresenter.modifyGroupInfo((Integer) text, 4);
                }
            });
        } else if (v.getId() == R.id.group_dissolve_button) {
            // Only the owner of a group whose type is neither Work nor Private gets the dissolve
            // dialog. Non-owners, and owners of Work or Private groups, get the quit dialog
            // instead, which matches the button label chosen in setGroupInfo.
            if (mGroupInfo.isOwner()
                && !mGroupInfo.getGroupType().equals("Work")
                && !mGroupInfo.getGroupType().equals("Private")) {
                TUIKitDialog dialog = i_2.f(new TUIKitDialog(getContext()), true, true);
                i_2.e(getContext(), R.string.dismiss_group_tip, dialog, 0.75f)
                    .setPositiveButton(getContext().getString(com.tencent.qcloud.tuicore.R.string.sure),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After the group is deleted the hosting activity closes; on
                                // failure the server message is toasted.
                                mPresenter.deleteGroup(new IUIKitCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        ((Activity) getContext()).finish();
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        ToastUtil.toastLongMessage(errMsg);
                                    }
                                });

                            }
                        })
                    .setNegativeButton(getContext().getString(com.tencent.qcloud.tuicore.R.string.cancel),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                    .show();
            } else {
                TUIKitDialog dialog = i_2.f(new TUIKitDialog(getContext()), true, true);
                i_2.e(getContext(), R.string.quit_group_tip, dialog, 0.75f)
                    .setPositiveButton(getContext().getString(com.tencent.qcloud.tuicore.R.string.sure),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The hosting activity finishes whether quitting succeeds or
                                // fails; on failure a toast with the error follows.
                                mPresenter.quitGroup(new IUIKitCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        ((Activity) getContext()).finish();
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        ((Activity) getContext()).finish();
                                        ToastUtil.toastShortMessage("quitGroup failed, errCode =  " + errCode + " errMsg = "
                                            + errMsg);
                                    }
                                });
                            }
                        })
                    .setNegativeButton(getContext().getString(com.tencent.qcloud.tuicore.R.string.cancel),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                    .show();
            }
        } else if (v.getId() == R.id.group_clear_msg) {
            TUIKitDialog dialog = i_2.f(new TUIKitDialog(getContext()), true, true);
            i_2.e(getContext(), R.string.clear_group_msg_tip, dialog, 0.75f)
                .setPositiveButton(getContext().getString(com.tencent.qcloud.tuicore.R.string.sure),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // History is not cleared here; the group id is broadcast as a TUICore
                            // event, and subscribers to that key do the clearing.
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("groupId", mGroupInfo.getId());
                            TUICore.notifyEvent("eventGroup",
                                "eventSubKeyGroupClearMessage", param);
                        }
                    })
                .setNegativeButton(getContext().getString(com.tencent.qcloud.tuicore.R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                .show();
        } else if (v.getId() == R.id.group_manage) {
            // Passes the whole GroupInfo to the management screen.
            Intent intent = new Intent(getContext(), ManageGroupActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("groupInfo", mGroupInfo);
            getContext().startActivity(intent);
        } else if (v == mChangeOwnerBtn) {
            changeGroupOwner();
        } else if (v.getId() == R.id.chat_background) {
            // Setting the background is left entirely to mListener.
            if (null != mListener) {
                mListener.onSetChatBackground();
            }
        }
    }

    /**
     * Rebinds the whole view with the new object.
     */
    @Override
    public void onGroupInfoChanged(GroupInfo groupInfo) {
        setGroupInfo(groupInfo);
    }

    /**
     * The codes match those passed to modifyGroupInfo. Only name, notice, nickname and join type
     * update the view here; any other code is ignored.
     */
    @Override
    public void onGroupInfoModified(Object object, int modifyType) {
        switch (modifyType) {
            case 1: // name
                ToastUtil.toastLongMessage(getResources().getString(R.string.modify_group_name_success));
                mGroupNameView.setText(object.toString());
                break;
            case 2: // notice
                showNotice(object.toString());
                ToastUtil.toastLongMessage(getResources().getString(R.string.modify_group_notice_success));
                break;
            case 17: // nickname
                ToastUtil.toastLongMessage(getResources().getString(R.string.modify_nickname_success));
                mNickView.setContent(object.toString());
                break;
            case 3: // join type
                // The object is the index picked in the selection list, and mJoinTypes turns it
                // into a label.
                Integer i = (Integer) object;
                mJoinTypeView.setContent(mJoinTypes.get(i));
                break;
            default:
                break;
        }
    }

    /**
     * Central bind; a null group is ignored. Per-group state is reset only when the id changes, so
     * refreshing the same group keeps its pending saves and its linkable result.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        // Bumping the generation discards an in-flight linkable reply for the previous group, and
        // unmasking clears any masks left by that group's saves.
        if (mGroupInfo == null || !TextUtils.equals(mGroupInfo.getId(), groupInfo.getId())) {
            chatSettingsSavePending = false;
            alreadyGetLinkableStatus = false;
            linkableSavePending = false;
            linkableRequestGeneration++;
            forbidBack.setMask(false);
            privateMode.setMask(false);
            noticeMode.setMask(false);
            linkable.setMask(false);
        }
        // The new group is stored before any view update, so callbacks started from here on
        // compare against it.
        mGroupInfo = groupInfo;
        mGroupNameView.setText(groupInfo.getGroupName());
        mGroupIDView.setText(groupInfo.getId());
        showNotice(mGroupInfo.getNotice());
        // The member count gets the "人" suffix.
        mMemberView.setContent(mGroupInfo.getMemberCount() + "人");
        mGroupTypeView.setContent(convertGroupText(mGroupInfo.getGroupType()));
        // Join and invite codes are used as list indexes and must lie within the resource arrays,
        // or ArrayList.get throws.
        mJoinTypeView.setContent(mJoinTypes.get(groupInfo.getJoinType()));
        mInviteTypeView.setContent(mInviteTypes.get(groupInfo.getInviteType()));
        mNickView.setContent(mPresenter.getNickName());
        mTopSwitchView.setCheckedSilently(mGroupInfo.isTopChat());
        mFoldGroupChatSwitchView.setCheckedSilently(mGroupInfo.isFolded());
        // Meeting groups hide both rows, and no not-disturb listener is attached for them.
        if ("Meeting".equals(groupInfo.getGroupType())) {
            mMsgRevOptionSwitchView.setVisibility(View.GONE);
            mFoldGroupChatSwitchView.setVisibility(View.GONE);
        } else {
            mMsgRevOptionSwitchView.setVisibility(View.VISIBLE);
            // The fold row is offered only while the receive option is on, which the handler below
            // sets to match the not-disturb state.
            if (mGroupInfo.getMessageReceiveOption()) {
                mFoldGroupChatSwitchView.setVisibility(View.VISIBLE);
            } else {
                mFoldGroupChatSwitchView.setVisibility(View.GONE);
            }
            mMsgRevOptionSwitchView.setCheckedSilently(mGroupInfo.getMessageReceiveOption());
            // Reattached on every bind; the handler reads mGroupInfo when it fires, so it always
            // acts on the group shown at toggle time.
            mMsgRevOptionSwitchView.setCheckListener(new WSwitch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(WSwitch buttonView, final boolean newStatus) {
                    final GroupInfo groupInfo = mGroupInfo;
                    setChatSettingsSaving(true);
                    // Chain: set not-disturb; if it was turned off, hide the fold row and, when
                    // the group is folded, unfold it as well. For a folded group turned off,
                    // setGroupNotDisturb(false) runs, then setGroupFold(false), and only then is
                    // the lock released.
                    mPresenter.setGroupNotDisturb(groupInfo, newStatus, new IUIKitCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            if (!isCurrentGroup(groupInfo)) {
                                return;
                            }
                            mGroupInfo.setMessageReceiveOption(newStatus);
                            mMsgRevOptionSwitchView.setCheckedSilently(newStatus);
                            // 恢复消息，fold要恢复关闭
                            if (!newStatus) {
                                mFoldGroupChatSwitchView.setVisibility(GONE);
                                if (mGroupInfo.isFolded()) {
                                    mPresenter.setGroupFold(mGroupInfo, false, new IUIKitCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void data) {
                                            if (!isCurrentGroup(groupInfo)) {
                                                return;
                                            }
                                            mGroupInfo.setFolded(false);
                                            mFoldGroupChatSwitchView.setCheckedSilently(false);
                                            setChatSettingsSaving(false);
                                        }

                                        @Override
                                        public void onError(String module, int errCode, String errMsg) {
                                            if (!isCurrentGroup(groupInfo)) {
                                                return;
                                            }
                                            setChatSettingsSaving(false);
                                            ToastUtil.toastShortMessage(
                                                module + ", Error code = " + errCode + ", desc = " + errMsg);
                                        }
                                    });
                                } else {
                                    setChatSettingsSaving(false);
                                }
                            } else {
                                mFoldGroupChatSwitchView.setVisibility(VISIBLE);
                                setChatSettingsSaving(false);
                            }
                        }

                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            if (!isCurrentGroup(groupInfo)) {
                                return;
                            }
                            // Restores the state from before the toggle.
                            mMsgRevOptionSwitchView.setCheckedSilently(!newStatus);
                            setChatSettingsSaving(false);
                            ToastUtil.toastShortMessage(module + ", Error code = " + errCode + ", desc = " + errMsg);
                        }
                    });
                }
            });
        }

        // Reapplies the lock: it is false after an id change, and stays true on a same-group
        // refresh while a request is still running.
        setChatSettingsSaving(chatSettingsSavePending);

        // Folding a pinned group also unpins it, and the lock is held across both requests.
        // Unfolding, or folding a group that is not pinned, releases the lock after one request.
        mFoldGroupChatSwitchView.setCheckListener(new WSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(WSwitch buttonView, final boolean newStatus) {
                final GroupInfo groupInfo = mGroupInfo;
                setChatSettingsSaving(true);
                mPresenter.setGroupFold(mGroupInfo, newStatus, new IUIKitCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        if (!isCurrentGroup(groupInfo)) {
                            return;
                        }
                        mGroupInfo.setFolded(newStatus);
                        mFoldGroupChatSwitchView.setCheckedSilently(newStatus);
                        if (newStatus) {
                            if (mGroupInfo.isTopChat()) {
                                // 折叠之后取消置顶
                                mPresenter.setTopConversation(mGroupInfo.getId(), false, new IUIKitCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        if (!isCurrentGroup(groupInfo)) {
                                            return;
                                        }
                                        mGroupInfo.setTopChat(false);
                                        mTopSwitchView.setCheckedSilently(false);
                                        setChatSettingsSaving(false);
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        if (!isCurrentGroup(groupInfo)) {
                                            return;
                                        }
                                        setChatSettingsSaving(false);
                                        ToastUtil.toastShortMessage(
                                            module + ", Error code = " + errCode + ", desc = " + errMsg);
                                    }
                                });
                            } else {
                                setChatSettingsSaving(false);
                            }
                        } else {
                            setChatSettingsSaving(false);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (!isCurrentGroup(groupInfo)) {
                            return;
                        }
                        // Restores the state from before the toggle.
                        mFoldGroupChatSwitchView.setCheckedSilently(!newStatus);
                        setChatSettingsSaving(false);
                        ToastUtil.toastShortMessage(module + ", Error code = " + errCode + ", desc = " + errMsg);
                    }
                });
            }
        });

        // Defaults to the dissolve label; non-owners and owners of Work or Private groups get the
        // exit label, the same rule onClick uses.
        mDissolveBtn.setText(R.string.dissolve);
        if (mGroupInfo.isOwner()) {
            llGroupLevelInfo.setVisibility(VISIBLE);
            mJoinTypeView.setVisibility(VISIBLE);
            if (mGroupInfo.getGroupType().equals("Work")
                || mGroupInfo.getGroupType().equals("Private")) {
                mDissolveBtn.setText(R.string.exit_group);
                mJoinTypeView.setCanNav(false);
            }
        } else {
            llGroupLevelInfo.setVisibility(GONE);
            // Non-owners can neither navigate nor click the join-type row.
            mJoinTypeView.setCanNav(false);
            mJoinTypeView.setOnClickListener(null);
            mDissolveBtn.setText(R.string.exit_group);
        }

        // Non-managers never reach this line, and the visibility is set again further down.
        if (mGroupInfo.isCanManagerGroup()){
            mGroupManageView.setVisibility(View.VISIBLE);
        }
        
        // customInfo预处理
        Map<String, byte[]> customInfo = groupInfo.getCustomInfo();
        // A null map is replaced by an empty one and stored back on the group, so later reads such
        // as the merge in onCustomSettingChecked see a map.
        if (customInfo == null) {
            customInfo = new HashMap<>();
            groupInfo.setCustomInfo(customInfo);
        }

        // 群到期时间
        if (customInfo.containsKey("expire_date")) {
            // The expiry text is shown only when the entry is present and non-empty.
            String endDate = new String(customInfo.get("expire_date"));
            if (!TextUtils.isEmpty(endDate)) {
                teamExpireDate.setContent(endDate);
            }
        }
        forbidBack.setCheckedSilently(isCustomSettingEnabled(customInfo, "forbid_back"));
        privateMode.setCheckedSilently(isCustomSettingEnabled(customInfo, "private_mode"));
        noticeMode.setCheckedSilently(isCustomSettingEnabled(customInfo, "notice_mode"));

        // 群gid
        byte[] groupIdBytes = customInfo.get("group_appid");
        // A non-blank group_appid replaces the IM id in the label. For example, IM id "@TGS#x"
        // with appid "1234" shows "1234", and that shown value is what copy and getLinkable use.
        if (groupIdBytes != null) {
            String groupGid = new String(groupIdBytes, StandardCharsets.UTF_8).trim();
            if (!TextUtils.isEmpty(groupGid)) {
                mGroupIDView.setText(groupGid);
            }
        }
        // The copy button is enabled only while the label is non-blank.
        findViewById(R.id.group_copy_id).setEnabled(!TextUtils.isEmpty(mGroupIDView.getText().toString().trim()));

        // 是否升级
        if (customInfo.containsKey("higher_status")) {
            // Parsed as an int; non-numeric text is logged and leaves the level at 0. "2" makes
            // the group VIP, while "0" and "abc" do not.
            String str = new String(customInfo.get("higher_status"));
            int level = 0;
            if (!TextUtils.isEmpty(str)) {
                try {
                    level = Integer.parseInt(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isVipGroup = (level > 0);
                // The upgrade row title switches between the renew and open labels.
                mGroupUpgradeView.setTitle(isVipGroup?"续费群组":"开通群组");
            }
        }

        // 群角标
        mGoodNumView.setVisibility(GONE);

        // 昵称样式
        CustomInfoUtil.showCustomStyleByCustomIfo(true,customInfo,getContext(), mGroupNameView, mGroupVipView, null);

        // 自定义设置开关
        bindCustomSetting(forbidBack, "forbid_back");
        // These are bound after the states are set above, so on the first bind the initial states
        // are applied before any listener exists.
        bindCustomSetting(privateMode, "private_mode");
        bindCustomSetting(noticeMode, "notice_mode");
        bindCustomSetting(linkable, "linkable");

        // Custom settings and the expiry row are shown only to managers of VIP groups.
        if (mGroupInfo.isCanManagerGroup()) {
            mGroupManageView.setVisibility(View.VISIBLE);
            layoutCustomSetting.setVisibility(isVipGroup?View.VISIBLE:View.GONE);
            teamExpireDate.setVisibility(isVipGroup?View.VISIBLE:View.GONE);
        } else {
            teamExpireDate.setVisibility(View.GONE);
            layoutCustomSetting.setVisibility(View.GONE);
        }

        // Enables the add-member cell and hands the group to the adapter.
        mMemberAdapter.setCanAddMember(true);
        mMemberAdapter.setDataSource(mGroupInfo);
        // Fixes the grid height at rows × 88dp so every row is laid out. For example, 11 cells in
        // 5 columns give ceil(2.2) = 3 rows, which is 3 × dip2px(88). This uses the tuicore
        // ScreenUtil, not the imported timcommon one.
        int numColumns = memberList.getNumColumns();
        int rowNum = (int) Math.ceil(mMemberAdapter.getCount() * 1f / numColumns);
        int height = com.tencent.qcloud.tuicore.util.ScreenUtil.dip2px(88f) * rowNum;
        ViewGroup.LayoutParams params = memberList.getLayoutParams();
        params.height = height;
        memberList.setLayoutParams(params);

        // Runs after mGroupInfo is assigned. The linkable lookup receives the displayed ID text,
        // which is the appid when one exists and the IM id otherwise.
        initView();
        getManager();
        getLinkable(mGroupIDView.getText().toString());
    }

    /**
     * Also passes the presenter to the adapter. init creates the adapter, so after construction
     * the null check always passes.
     */
    public void setGroupInfoPresenter(GroupInfoPresenter presenter) {
        this.mPresenter = presenter;
        if (mMemberAdapter != null) {
            mMemberAdapter.setPresenter(presenter);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    public void setOnModifyGroupAvatarListener(GroupInfoFragmentNew.OnModifyGroupAvatarListener listener) {
        this.onModifyGroupAvatarListener = listener;
    }

    /**
     * Intentionally a no-op for this layout.
     */
    @Override
    public void setParentLayout(Object parent) {}

    /**
     * Both callbacks default to no-ops, so implementers override only the ones they need.
     */
    public interface OnButtonClickListener {
        default void onChangeGroupOwner(String id){}

        default void onSetChatBackground() {
        }
    }

    /**
     * The listener serves the member-bar click in onClick and is also passed to the adapter as its
     * manager callback.
     */
    public void setRouter(IGroupMemberListener listener) {
        this.mMemberPreviewListener = listener;
        mMemberAdapter.setManagerCallBack(listener);
    }
}
