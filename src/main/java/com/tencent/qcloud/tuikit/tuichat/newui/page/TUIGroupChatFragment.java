/*
 * Runs a group chat screen that opens only when its "chatInfo" argument is a group belonging to
 * the signed-in account. Setup wires the presenter, message click handling and a title-bar
 * extension. On each resume it checks whether the group has expired. The check starts with an SDK
 * group-info lookup and may go on to a business HTTP lookup and then an SDK recheck, all within a
 * 10-second budget, and ends silently, with a retry dialog or with an expired-group dialog. The
 * same SDK result sets the revoke, private-mode, notice and mute state. Announcement events and a
 * V2TIM group listener keep the notice text and the muted-input hint current, and generation
 * counters drop callbacks that belong to an older view or watch.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import app.ui.layout.ViewUtils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.bean.GroupLevelBean;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.chen.apilibrary.http.HttpServiceManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionEventListener;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.dialog.MyCommonAlertDialog;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.timcommon.util.WQGroupLinkPolicy;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.MergeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.GroupExpiryDialog;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatSessionRestore;
import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck;
import com.tencent.qcloud.tuikit.tuichat.util.GroupInputMute;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The fragment owns one presenter, one announcement registration, one mute watch and at most one
 * expiry check at a time, and clears each in onDestroyView or when it is replaced.
 */
public class TUIGroupChatFragment extends TUIBaseChatFragment {
    private static final String TAG = "TUIGroupChatFragment";

    private GroupChatPresenter presenter;
    private GroupInfo groupInfo;
    private ITUINotification announcementListener;
    /**
     * Incremented on each announcement registration and in onDestroyView. An event carrying an
     * older value is ignored in onAnnouncementChanged.
     */
    private long announcementViewGeneration;
    /**
     * Counts announcement events accepted since registration. An SDK lookup snapshots it when it
     * starts, so it can tell whether a newer event arrived while it was in flight.
     */
    private long announcementRevision;
    private boolean announcementEnabled;
    /**
     * Stays false until the first SDK result reveals notice_mode. Until then, events are stored
     * but not drawn.
     */
    private boolean announcementPolicyKnown;
    private WQGroupLinkPolicy.Visit linkPolicyVisit;
    /**
     * The link policy state that the message list was last drawn with. onResume compares it
     * against the live state to decide whether to redraw.
     */
    private WQGroupLinkPolicy.State shownLinkState;
    /**
     * Main-looper handler. It holds the expiry timeout and the mute-expiry runnable, and it is the
     * thread onto which SDK group-info and member results are posted.
     */
    private final Handler expiryHandler = new Handler(Looper.getMainLooper());
    private final GroupExpiryCheck expiryCheck = new GroupExpiryCheck();
    private Runnable expiryTimeout;
    private Disposable expiryRequest;
    private Dialog expiryDialog;
    private Dialog expiryConfirmDialog;
    /**
     * Role from the latest SDK result, 0 until one arrives. It decides whether the expired dialog
     * shows the group id and offers dismiss or quit.
     */
    private int expiryRole = 0;
    private String expiryGroupAppId;
    /**
     * Names the current stage ("sdk", "business" or "sdk_recheck") so that an overall timeout can
     * report where it stopped.
     */
    private String expiryStage = "sdk";
    private String latestAnnouncementEvent = "";
    /**
     * Lets onResume skip reloading mute state on the first resume after a view is created, because
     * startInputMuteWatch has just loaded it.
     */
    private boolean resumedSinceCreate;
    private final GroupInputMute inputMute = new GroupInputMute();
    private long inputMuteGeneration;
    private V2TIMGroupListener inputMuteListener;
    /**
     * Reads inputMuteGeneration when it runs, not when it was created, so it always re-evaluates
     * against the watch that is current at that moment.
     */
    private final Runnable inputMuteExpiry = () -> applyInputMute(inputMuteGeneration);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TUIChatLog.i(TAG, "oncreate view " + this);
        // Cleared first so that a rejected argument leaves no group or view from an earlier
        // creation behind.
        this.groupInfo = null;
        this.chatView = null;
        this.baseView = null;
        Bundle bundle = getArguments();
        Serializable serializable = bundle == null ? null : bundle.getSerializable("chatInfo");
        GroupInfo groupInfo;
        // The screen opens only if the argument is a GroupInfo of group type with a non-empty id,
        // and if the saved owner app id and account match the current login. Any other case
        // finishes the activity and returns no view.
        if (serializable instanceof GroupInfo
            && (groupInfo = (GroupInfo) serializable).getType() == V2TIMConversation.V2TIM_GROUP
            && groupInfo.getId() != null
            && !groupInfo.getId().isEmpty()
            && ChatSessionRestore.sameAccount(
                    bundle.getInt("chat_owner_app_id"),
                    bundle.getString("chat_owner_account"),
                    TUILogin.getSdkAppId(),
                    TUILogin.getLoginUser(),
                    TUILogin.isUserLogined())) {
            this.groupInfo = groupInfo;
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return null;
        }

        // Created only when none exists, so a presenter supplied through setPresenter before
        // creation is kept and reused across view recreations.
        if (presenter == null) {
            presenter = new GroupChatPresenter();
            presenter.setGroupInfo(this.groupInfo);
            presenter.initListener();
        }
        // The base view must be built before initView, because initView dereferences chatView,
        // which is set by the base class.
        baseView = super.onCreateView(inflater, container, savedInstanceState);
        initView(true);
        return baseView;
    }

    @Override
    public ChatInfo getChatInfo() {
        return groupInfo;
    }

    @Override
    public void initView(boolean keepScroll) {
        super.initView(keepScroll);
        // The presenter and group are pushed into the chat view before the listeners below start,
        // so early callbacks find a bound view.
        chatView.setPresenter(presenter);

        presenter.setGroupInfo(groupInfo);
        chatView.setChatInfo(groupInfo);
        // Each of these three resets its own state for the new view: announcement generation and
        // flags, mute watch generation, and the link policy visit.
        registerGroupAnnouncementListener();
        startInputMuteWatch();
        startLinkPolicyVisit();
        chatView.getMessageLayout().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {
                chatView.getMessageLayout().showItemPopMenu(position - 1, messageBean, view);
            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean) {
                if (messageBean == null) {
                    return;
                }
                // Only text messages can be re-edited; their text is appended to the input. Any
                // other type is only logged.
                if (messageBean.getMsgType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    chatView.getInputLayout().appendText(messageBean.getV2TIMMessage().getTextElem().getText());
                } else {
                    TUIChatLog.e(TAG, "error type: " + messageBean.getMsgType());
                }
            }

            @Override
            public void onMessageReadStatusClick(View view, TUIMessageBean messageBeanList) {
                if (messageBeanList != null && getChatInfo() != null) {
                    Bundle messageReceiptDetailBundle = new Bundle();
                    messageReceiptDetailBundle.putSerializable("messageBean", messageBeanList);
                    messageReceiptDetailBundle.putSerializable("chatInfo", getChatInfo());
                    TUICore.startActivity("MessageReceiptDetailNewActivity", messageReceiptDetailBundle);
                }
            }

            @Override
            public void onTextSelected(View view, int position, TUIMessageBean messageBean) {
                chatView.getMessageLayout().setSelectedPosition(position);
                chatView.getMessageLayout().showItemPopMenu(position - 1, messageBean, view);
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageBean) {
                if (messageBean == null) {
                    return;
                }
                String[] memberArray = new String[1];
                memberArray[0] = messageBean.getSender();
                // Looks up the tapped sender's member record so that their role is known before
                // deciding whether the profile may open.
                V2TIMManager.getGroupManager().getGroupMembersInfo(groupInfo.getId(), Arrays.asList(memberArray),
                        new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {

                            @Override
                            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                                if (v2TIMGroupMemberFullInfos == null || v2TIMGroupMemberFullInfos.size() == 0) {
                                    return;
                                }
                                // 400 is the group owner, 300 an administrator.
                                boolean isGroupManager = false;
                                if (v2TIMGroupMemberFullInfos.get(0).getRole() == 400
                                        || v2TIMGroupMemberFullInfos.get(0).getRole() == 300) {
                                    isGroupManager = true;
                                }
                                // Tapping your own avatar always opens the profile. For others,
                                // the profile opens only if the viewer is a manager, private mode
                                // is off, or the sender is an owner or admin. Example: an ordinary
                                // member taps an ordinary member while private_mode is "1", so all
                                // three are false and nothing opens.
                                if (!V2TIMManager.getInstance().getLoginUser().equals(messageBean.getSender())) {
                                    if (!loginUserIsManager && !canCheckUserDetail && !isGroupManager) {
                                        return;
                                    }
                                }
                                goUserInfo(messageBean.getSender(), groupInfo.getId(), isGroupManager, loginUserIsManager);
                            }

                            @Override
                            public void onError(int code, String desc) {
                            }
                        });
            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageBean) {
                // Long-pressing an avatar inserts the sender's nickname and id into the input as a
                // mention.
                String userId = messageBean.getV2TIMMessage().getSender();
                String nickname = messageBean.getV2TIMMessage().getNickName();
                chatView.getInputLayout().addInputText(nickname, userId);
            }

            @Override
            public void onMessageClick(View view, int position, TUIMessageBean messageBeanList) {
                // Only merged-forward messages react to a click. They open the forward viewer with
                // the current chat info.
                if (messageBeanList instanceof MergeMessageBean) {
                    if (getChatInfo() != null) {
                        Bundle forwardBundle = new Bundle();
                        forwardBundle.putSerializable("forward_merge_message_key", messageBeanList);
                        forwardBundle.putSerializable("chatInfo", getChatInfo());
                        TUICore.startActivity("TUIForwardChatNewActivity", forwardBundle);
                    }
                }
            }
        });

        setTitleBarExtension();
    }

    public void getCustomInfo() {
        // The check runs only while the fragment is resumed, with a bound group and view and a
        // logged-in user.
        if (!isResumed() || groupInfo == null || chatView == null
                || TextUtils.isEmpty(groupInfo.getId()) || TextUtils.isEmpty(TUILogin.getLoginUser())) {
            return;
        }
        // A null request means expiryCheck declined to start a new check, and nothing else
        // happens.
        GroupExpiryCheck.Request request = expiryCheck.begin(
                TUILogin.getSdkAppId(), TUILogin.getLoginUser(), groupInfo.getId());
        if (request == null) {
            return;
        }
        // Timers, calls and dialogs from the previous check are torn down before the new timeout
        // is scheduled, so only one budget is ever pending.
        clearExpiryResources();
        expiryStage = "sdk";
        logExpiryDiagnostic("start overall_budget_ms=10000");
        // Gives up the whole check once it runs past its time budget.
        expiryTimeout = () -> {
            if (isExpiryScopeCurrent(request)) {
                failExpiryCheck(request, "overall_timeout stage=" + expiryStage);
                return;
            }
            if (expiryCheck.finish(request)) {
                clearExpiryResources();
            }
        };
        // One 10-second budget covers the whole check: the SDK lookup, the 8-second business
        // lookup and any SDK recheck.
        expiryHandler.postDelayed(expiryTimeout, 10000L);
        requestSdkGroupInfo(request, false);
    }

    private void requestSdkGroupInfo(GroupExpiryCheck.Request request, boolean recheck) {
        // Snapshot taken before the asynchronous call. applyGroupInfo compares it with the live
        // revision to see whether an announcement event arrived meanwhile.
        long announcementLookupRevision = announcementRevision;
        try {
            V2TIMManager.getGroupManager().getGroupsInfo(
                    Arrays.asList(request.groupId),
                    new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                        @Override
                        public void onSuccess(List<V2TIMGroupInfoResult> groupResultList) {
                            // The result is moved onto the main looper; whether it is stale is
                            // decided there, in applyGroupInfo.
                            expiryHandler.post(() -> applyGroupInfo(request, groupResultList, recheck, announcementLookupRevision));
                        }

                        @Override
                        public void onError(int code, String desc) {
                            expiryHandler.post(() -> {
                                // An error fails the check only if both the request and this
                                // particular lookup (first pass or recheck) are still current, so
                                // a superseded lookup's error is dropped.
                                if (isExpiryRequestCurrent(request)
                                        && expiryCheck.isSdkLookupCurrent(request, recheck)) {
                                    failExpiryCheck(request, "sdk_error recheck=" + recheck + " code=" + code);
                                }
                            });
                        }
                    });
        } catch (RuntimeException exception) {
            // If the SDK call throws synchronously, the check fails at once instead of waiting for
            // the timeout.
            failExpiryCheck(request, "sdk_start_error recheck="
                    + recheck
                    + " type="
                    + exception.getClass().getSimpleName());
        }
    }

    private void applyGroupInfo(GroupExpiryCheck.Request request,
                                List<V2TIMGroupInfoResult> groupResultList,
                                boolean recheck,
                                long lookupRevision) {
        // Drops results from a superseded request or lookup, including the first-pass lookup once
        // a recheck has replaced it.
        if (!isExpiryRequestCurrent(request)
                || !expiryCheck.isSdkLookupCurrent(request, recheck)) {
            return;
        }
        if (groupResultList == null
                || groupResultList.isEmpty()
                || groupResultList.get(0) == null) {
            failExpiryCheck(request, "sdk_missing_result");
            return;
        }
        V2TIMGroupInfoResult result = groupResultList.get(0);
        boolean hasGroup = result.getGroupInfo() != null;
        boolean matchingGroup = hasGroup
                && TextUtils.equals(request.groupId, result.getGroupInfo().getGroupID());
        logExpiryDiagnostic("sdk_result recheck=" + recheck
                + " code=" + result.getResultCode()
                + " group_info=" + hasGroup
                + " id_matches=" + matchingGroup);
        // A non-zero result code, missing group info or a different group id is treated as a
        // failed check, not as an unexpired group.
        if (result.getResultCode() != 0 || !hasGroup || !matchingGroup) {
            failExpiryCheck(request, "sdk_invalid_result");
            return;
        }

        Map<String, byte[]> customInfo = result.getGroupInfo().getCustomInfo();
        // Role and trimmed group_appid are kept for the expired dialog. A missing group_appid
        // stays null.
        expiryRole = result.getGroupInfo().getRole();
        String value = customValue(customInfo, "group_appid");
        expiryGroupAppId = value == null ? null : value.trim();
        // The mute state is seeded from this same result, so the input hint is correct even before
        // the member lookup answers.
        inputMute.setRole(expiryRole);
        inputMute.setAllMuted(result.getGroupInfo().isAllMuted());
        applyInputMute(inputMuteGeneration);
        // Started only once per view, because startLinkPolicyVisit resets the visit to null. Its
        // state callback redraws the list.
        if (linkPolicyVisit == null) {
            linkPolicyVisit = WQGroupLinkPolicy.refresh(
                    groupInfo.getId(), expiryGroupAppId, state -> redrawForLinkPolicy());
        }
        // 400 is the group owner, 300 an administrator.
        loginUserIsManager = result.getGroupInfo().getRole() == 400
                || result.getGroupInfo().getRole() == 300;
        chatView.setGroupManager(loginUserIsManager);
        // Managers can always revoke. Other members can revoke unless forbid_back is exactly "1".
        chatView.setCanRevoke(loginUserIsManager || !"1".equals(customValue(customInfo, "forbid_back")));
        canCheckUserDetail = !"1".equals(customValue(customInfo, "private_mode"));
        // The SDK notification text is trusted only if no event arrived during the lookup and the
        // policy was already known or no events exist yet. Example: an event arrives mid-lookup,
        // so the snapshot is 0 and the revision is 1; the flag is false and the stored event text
        // is shown instead of the possibly older SDK text.
        boolean announcementLatest = lookupRevision == announcementRevision
                && (announcementPolicyKnown || announcementRevision <= 0);
        announcementPolicyKnown = true;
        // The notice is shown only when notice_mode is exactly "1"; otherwise an empty string
        // hides it.
        announcementEnabled = "1".equals(customValue(customInfo, "notice_mode"));
        chatView.showCustomNotice(announcementEnabled
                ? (announcementLatest ? result.getGroupInfo().getNotification()
                        : latestAnnouncementEvent)
                : "");

        String expiryDate = customValue(customInfo, "expire_date");
        GroupExpiryCheck.Result expiry = recheck
                ? GroupExpiryCheck.evaluateConfirmed(expiryDate, System.currentTimeMillis())
                : GroupExpiryCheck.evaluate(expiryDate, System.currentTimeMillis());
        logExpiryDiagnostic("sdk_expiry recheck=" + recheck
                + " field_present=" + (customInfo != null && customInfo.containsKey("expire_date"))
                + " field_type=" + (expiryDate == null ? "missing_or_null" : "byte_array")
                + " format=" + GroupExpiryCheck.describeFormat(expiryDate)
                + " status=" + expiry.status
                + " role=" + result.getGroupInfo().getRole());

        // On a recheck, an unknown date fails the check. An expired date ends the check and shows
        // the dialog. A valid date just ends it.
        if (recheck) {
            if (expiry.status == GroupExpiryCheck.Status.UNKNOWN) {
                failExpiryCheck(request, "sdk_recheck_unknown_expiry");
                return;
            }
            if (finishExpiryCheck(request) && expiry.status == GroupExpiryCheck.Status.EXPIRED) {
                showExpiredDialog(request, "群资料显示已到期，请重试刷新", expiry);
            }
            return;
        }
        // On the first pass, neither an expired nor an unknown date is acted on directly; both are
        // confirmed through the business lookup. Any other status ends the check silently.
        if (expiry.status == GroupExpiryCheck.Status.EXPIRED
                || expiry.status == GroupExpiryCheck.Status.UNKNOWN) {
            verifyExpiryFromServer(request);
            return;
        }
        finishExpiryCheck(request);
    }

    private void verifyExpiryFromServer(GroupExpiryCheck.Request request) {
        // Returns early if the request is stale or expiryCheck refuses to open the business stage
        // for it.
        if (!isExpiryRequestCurrent(request) || !expiryCheck.beginBusinessLookup(request)) {
            return;
        }
        expiryStage = "business";
        logExpiryDiagnostic("business_start timeout_ms=8000");
        // The progress dialog is non-cancelable and is stored in expiryDialog, so
        // clearExpiryResources dismisses it when the check ends, fails or is cancelled.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在核查群有效期…");
        progressDialog.setCancelable(false);
        expiryDialog = progressDialog;
        progressDialog.show();
        try {
            // The business call has its own 8-second timeout inside the overall budget. The
            // doOnNext and doOnError hooks are side taps on the stream; they run before the
            // callbacks below.
            expiryRequest = HttpClient.request(
                    HttpServiceManager.getRetrofit()
                            .groupLevelDetail(request.groupId)
                            .timeout(8L, TimeUnit.SECONDS)
                            .doOnNext(new GroupChatResultConsumer(this, 0))
                            .doOnError(new GroupChatResultConsumer(this, 1)),
                    new HttpInterface() {
                        @Override
                        public void onSuccess(int code, BaseResponseData data) {
                            if (!isBusinessRequestCurrent(request)) {
                                return;
                            }
                            GroupLevelBean detail;
                            try {
                                // The response data is round-tripped through JSON to map it onto
                                // GroupLevelBean. A parse error falls back to the SDK recheck.
                                String json = JSON.toJSONString(data.getData());
                                detail = JSON.parseObject(json, GroupLevelBean.class);
                            } catch (RuntimeException exception) {
                                recheckExpiryFromSdk(request, "business_parse_error type="
                                        + exception.getClass().getSimpleName());
                                return;
                            }
                            // An empty tid is accepted. A non-empty tid must equal the requested
                            // group, or the result is set aside for an SDK recheck.
                            if (detail == null || (!TextUtils.isEmpty(detail.getTid())
                                    && !TextUtils.equals(request.groupId, detail.getTid()))) {
                                recheckExpiryFromSdk(request, detail == null
                                        ? "business_missing_detail"
                                        : "business_group_mismatch");
                                return;
                            }
                            GroupExpiryCheck.Result confirmed = GroupExpiryCheck.evaluateConfirmed(
                                    detail.getExpireDate(), System.currentTimeMillis());
                            logExpiryDiagnostic("business_expiry format="
                                    + GroupExpiryCheck.describeFormat(detail.getExpireDate())
                                    + " status=" + confirmed.status);
                            // An unknown date falls back to the SDK recheck. An expired date ends
                            // the check and shows the dialog. A valid date just ends it.
                            if (confirmed.status == GroupExpiryCheck.Status.UNKNOWN) {
                                recheckExpiryFromSdk(request, "business_unknown_expiry");
                            } else if (finishExpiryCheck(request)
                                    && confirmed.status == GroupExpiryCheck.Status.EXPIRED) {
                                showExpiredDialog(request, "群组已到期，请重试刷新", confirmed);
                            }
                        }

                        @Override
                        public void onFailure(int code, String desc) {
                            recheckExpiryFromSdk(request, "business_failure");
                        }

                        @Override
                        public void onComplete() {
                            // Acts only while the business lookup is still current, such as when
                            // the stream completed without delivering a result.
                            if (isBusinessRequestCurrent(request)) {
                                recheckExpiryFromSdk(request, "business_empty_stream");
                            }
                        }
                    }, 1);
        } catch (RuntimeException exception) {
            recheckExpiryFromSdk(request, "business_start_error type=" + exception.getClass().getSimpleName());
        }
    }

    private void recheckExpiryFromSdk(GroupExpiryCheck.Request request, String reason) {
        if (!isExpiryRequestCurrent(request) || !expiryCheck.beginSdkRecheck(request)) {
            return;
        }
        expiryStage = "sdk_recheck";
        logExpiryDiagnostic("sdk_recheck_start reason=" + reason);
        // The business call is disposed so that none of its later callbacks can run against the
        // recheck.
        if (expiryRequest != null) {
            expiryRequest.dispose();
            expiryRequest = null;
        }
        requestSdkGroupInfo(request, true);
    }

    /**
     * Logs only the throwable's type and whether it was a timeout, never its message.
     */
    void onBusinessError(Throwable throwable) throws Exception {
        logExpiryDiagnostic("business_transport type=" + throwable.getClass().getSimpleName()
                + " timeout=" + (throwable instanceof TimeoutException));
    }

    void logExpiryResponse(BaseResponseData response) {
        try {
            String code = response.getCode();
            // The code is normalised to "missing", "non_numeric" or a value of up to 8 digits,
            // which keeps the log line bounded.
            if (code == null) {
                code = "missing";
            } else if (!code.matches("-?[0-9]{1,8}")) {
                code = "non_numeric";
            }
            Object data = response.getData();
            Object json = JSON.toJSON(data);
            if (!(json instanceof JSONObject)) {
                logExpiryDiagnostic("business_response code=" + code
                        + " data_type=" + (data != null ? data.getClass().getSimpleName() : "null"));
                return;
            }
            JSONObject object = (JSONObject) json;
            // Lists at most 16 of the known top-level fields.
            StringBuilder fields = new StringBuilder();
            Iterator<String> iterator = object.keySet().iterator();
            int listed = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Only whitelisted key names are logged. Commas on both sides stop partial
                // matches: key "id" matches ",id,", while a key "i" would test ",i," and is
                // skipped.
                if (!",id,levelId,levelName,levelValue,levelImage,memberLimit,monthlyFee,remark,tid,expireDate,expireStatus,higherStatus,groupStatus,waHuHighGroup,waUserHighGroup,teamExtension,data,rows,teamDetail,groupLevel,level,createTime,updateTime,appid,appId,"
                        .contains("," + key + ",")) {
                    continue;
                }
                if (listed > 0) {
                    fields.append(',');
                }
                fields.append(key);
                listed++;
                if (listed == 16) {
                    break;
                }
            }
            Object expire = object.get("expireDate");
            logExpiryDiagnostic("business_response code=" + code
                    + " data_type=object top_fields=" + fields
                    + " expire_present=" + object.containsKey("expireDate")
                    + " expire_type=" + (expire != null ? expire.getClass().getSimpleName() : "null")
                    + " expire_format=" + (expire instanceof String
                            ? GroupExpiryCheck.describeFormat((String) expire) : "NON_STRING")
                    + " tid_present=" + object.containsKey("tid")
                    + " unlisted_field_count=" + (object.size() - listed));
        } catch (RuntimeException exception) {
            // A diagnostic failure is only logged, so it never disturbs the check itself.
            logExpiryDiagnostic("business_response diagnostic_unavailable");
        }
    }

    private boolean isBusinessRequestCurrent(GroupExpiryCheck.Request request) {
        return isExpiryRequestCurrent(request) && expiryCheck.isBusinessLookupCurrent(request);
    }

    private void failExpiryCheck(GroupExpiryCheck.Request request, String reason) {
        // The retry dialog is shown only when this call is the one that ends the request, so a
        // timeout and a late error cannot both show one.
        if (!finishExpiryCheck(request)) {
            return;
        }
        logExpiryDiagnostic("failed reason=" + reason);
        showExpiryRetryDialog(request, "暂时无法核查群有效期，请重试", 1000);
    }

    /**
     * Returns true only when the request is current and expiryCheck accepts ending it, after
     * clearing the timer, call and dialogs. Callers show result dialogs after this, so the dialogs
     * are not dismissed by the clearing.
     */
    private boolean finishExpiryCheck(GroupExpiryCheck.Request request) {
        if (!isExpiryRequestCurrent(request) || !expiryCheck.finish(request)) {
            return false;
        }
        clearExpiryResources();
        return true;
    }

    private void cancelExpiryCheck() {
        // Called on pause and on view destruction, so no check or its dialogs outlive the visible
        // screen.
        expiryCheck.cancel();
        clearExpiryResources();
    }

    /**
     * Each resource is nulled after release, so calling this repeatedly is harmless.
     */
    private void clearExpiryResources() {
        if (expiryTimeout != null) {
            expiryHandler.removeCallbacks(expiryTimeout);
            expiryTimeout = null;
        }
        if (expiryRequest != null) {
            expiryRequest.dispose();
            expiryRequest = null;
        }
        if (expiryDialog != null) {
            expiryDialog.dismiss();
            expiryDialog = null;
        }
        if (expiryConfirmDialog != null) {
            expiryConfirmDialog.dismiss();
            expiryConfirmDialog = null;
        }
    }

    static void dismissDialog(GroupExpiryDialog dialog, View view) {
        dialog.dismiss();
    }

    void retryRefresh(GroupExpiryCheck.Request request, View view) {
        // The check restarts only when this request is still the latest one for the current
        // account and group.
        if (isExpiryScopeCurrent(request)) {
            getCustomInfo();
        }
    }

    void finishActivityFromDialog(GroupExpiryCheck.Request request, View view) {
        if (isExpiryScopeCurrent(request)) {
            getActivity().finish();
        }
    }

    public void confirmLeaveFromDialog(GroupExpiryCheck.Request request, boolean isOwner, View view) {
        if (isExpiryScopeCurrent(request)) {
            confirmLeaveExpiredGroup(request, isOwner);
        }
    }

    private boolean isExpiryRequestCurrent(GroupExpiryCheck.Request request) {
        // Combines the screen-level scope with expiryCheck's own view of whether this request is
        // current for the present app id, user and group.
        return isExpiryScopeCurrent(request) && expiryCheck.isCurrent(
                request, TUILogin.getSdkAppId(), TUILogin.getLoginUser(), groupInfo.getId());
    }

    private boolean isExpiryScopeCurrent(GroupExpiryCheck.Request request) {
        // The fragment must be resumed, its activity alive and not finishing, and its group and
        // chat view bound. Dialog actions rely on this before they touch the activity.
        return isResumed()
                && getActivity() != null
                && !getActivity().isFinishing()
                && groupInfo != null
                && chatView != null
                && expiryCheck.isLatest(request, TUILogin.getSdkAppId(), TUILogin.getLoginUser(), groupInfo.getId());
    }

    private void logExpiryDiagnostic(String message) {
        TUIChatLog.w(TAG, "GroupExpiryCheck " + message);
    }

    public void onAnnouncementChanged(long viewGeneration,
                                       ChatView expectedChatView,
                                       String groupId,
                                       int sdkAppId,
                                       String userId,
                                       String message) {
        // The event is dropped if it belongs to an older registration or another chat view, the
        // fragment is detached, the group differs, or the login account changed.
        if (viewGeneration != announcementViewGeneration
                || chatView != expectedChatView
                || !isAdded()
                || getView() == null
                || groupInfo == null
                || !TextUtils.equals(groupId, groupInfo.getId())
                || !TUILogin.isUserLogined()
                || sdkAppId != TUILogin.getSdkAppId()
                || !TextUtils.equals(userId, TUILogin.getLoginUser())) {
            return;
        }
        latestAnnouncementEvent = message;
        // Recording the text and bumping the revision makes an SDK lookup that is already in
        // flight show this text instead of its own.
        announcementRevision++;
        // Before notice_mode is known, the text is only stored; applyGroupInfo draws it once the
        // policy arrives.
        if (announcementPolicyKnown) {
            expectedChatView.showCustomNotice(announcementEnabled ? message : "");
        }
    }

    public void onAnnouncementEvent(String groupId,
                                     ChatView expectedChatView,
                                     long viewGeneration,
                                     int sdkAppId,
                                     String userId,
                                     String key,
                                     String subKey,
                                     Map map) {
        // Only group-info-changed events that carry a groupNotification entry are handled.
        if (!"eventGroup".equals(key)
                || !"eventSubKeyGroupInfoChanged".equals(subKey)
                || map == null
                || !map.containsKey("groupNotification")) {
            return;
        }
        Object announcementGroupId = map.get("groupId");
        if (!(announcementGroupId instanceof String)
                || !TextUtils.equals(groupId, (String) announcementGroupId)) {
            return;
        }
        Object announcement = map.get("groupNotification");
        // A null notification becomes an empty string; a value that is not a string drops the
        // event.
        if (announcement != null && !(announcement instanceof String)) {
            return;
        }
        String text = announcement == null ? "" : (String) announcement;
        // The text and the values captured at registration are handed to a runnable posted on the
        // chat view's own queue.
        expectedChatView.post(new com.tencent.qcloud.tuikit.tuichat.classicui.page.GroupChatRunnable(this, viewGeneration, expectedChatView, groupId, sdkAppId, userId, text, 1));
    }

    private String customValue(Map<String, byte[]> customInfo, String key) {
        // A null map or a missing key gives null; bytes are decoded as UTF-8.
        byte[] value = customInfo == null ? null : customInfo.get(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private void showExpiredDialog(GroupExpiryCheck.Request request,
                                   String message,
                                   GroupExpiryCheck.Result expiry) {
        if (getContext() == null) {
            return;
        }
        // 400 is the group owner, 300 an administrator.
        boolean isOwner = expiryRole == 400;
        // The group id (group_appid) is shown only to owners and admins. If they would see it but
        // it is empty, a note asking them to retry is appended.
        boolean canShowGroupId = isOwner
                || expiryRole == 300;
        String groupId = canShowGroupId ? expiryGroupAppId : null;
        String dialogMessage = canShowGroupId && TextUtils.isEmpty(groupId)
                ? message + "\n\n群 ID 暂时无法获取，请重试刷新" : message;
        GroupExpiryDialog dialog = new GroupExpiryDialog(getContext())
                .title("提示", true).message(dialogMessage).groupId(groupId);
        // When expiredOverDay is set, a third button lets owners dismiss the group or lets others
        // quit it. Otherwise the dialog offers only close and retry.
        if (expiry.expiredOverDay) {
            dialog.button("重试刷新", false, true,
                            new GroupRequestClickListener(this, request, 1))
                    .button(isOwner ? "解散群聊" : "退出群聊", true, true,
                            view -> confirmLeaveFromDialog(request, isOwner, view))
                    .button("关闭当前页", false, true,
                            new GroupRequestClickListener(this, request, 0));
        } else {
            dialog.button("关闭当前页", false, false,
                            new GroupRequestClickListener(this, request, 0))
                    .button("重试刷新", false, false,
                            new GroupRequestClickListener(this, request, 1));
        }
        // Stored so that the next check, a pause or the view's destruction dismisses it.
        expiryDialog = dialog;
        dialog.show();
    }

    private void confirmLeaveExpiredGroup(GroupExpiryCheck.Request request, boolean isOwner) {
        // A second confirmation step before leaving. It is stored separately so that
        // clearExpiryResources also dismisses it.
        GroupExpiryDialog dialog = new GroupExpiryDialog(getContext()).dismissible();
        if (isOwner) {
            dialog.title("解散群聊？", false).message("解散后所有成员都会被移出群聊，且无法恢复");
        } else {
            dialog.title("退出群聊？", false).message("退出后不会再收到这个群的消息");
        }
        dialog.button("取消", false, false, new ChatClickListener(dialog, 1))
                .button(isOwner ? "解散" : "退出", true, false, view -> {
                    dialog.dismiss();
                    // Scope is checked again when confirming, because the screen may have paused
                    // or a new check may have started while this dialog was open.
                    if (isExpiryScopeCurrent(request)) {
                        leaveExpiredGroup(request, isOwner);
                    }
                });
        expiryConfirmDialog = dialog;
        dialog.show();
    }

    private void leaveExpiredGroup(GroupExpiryCheck.Request request, boolean dismiss) {
        String targetGroupId = request.groupId;
        // The progress dialog is dismissed in both outcomes below.
        ViewUtils.showProgressDialog(getContext(), "", true);
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ViewUtils.dismissProgressDialog();
                // The success is acted on only if the same group is still shown. Then it clears
                // the check, opens MainActivity asking for the conversation list, and finishes
                // this screen.
                if (getActivity() == null || groupInfo == null
                        || !TextUtils.equals(targetGroupId, groupInfo.getId())) {
                    return;
                }
                ToastUtil.toastShortMessage(dismiss ? "已解散群聊" : "已退出群聊");
                clearExpiryResources();
                Bundle bundle = new Bundle();
                bundle.putBoolean("wqShowConversationList", true);
                TUICore.startActivity(getActivity(), "MainActivity", bundle);
                getActivity().finish();
            }

            @Override
            public void onError(int code, String desc) {
                ViewUtils.dismissProgressDialog();
                // Failure shows a toast only while the fragment is still attached.
                if (!isAdded()) {
                    return;
                }
                ToastUtil.toastShortMessage((dismiss ? "解散失败：" : "退出失败：")
                        + ErrorMessageConverter.convertIMError(code, desc));
            }
        };
        if (dismiss) {
            V2TIMManager.getInstance().dismissGroup(targetGroupId, callback);
        } else {
            V2TIMManager.getInstance().quitGroup(targetGroupId, callback);
        }
    }

    private void registerGroupAnnouncementListener() {
        // Any previous registration is removed first, so one fragment never holds two announcement
        // listeners.
        if (announcementListener != null) {
            TUICore.unRegisterEvent(announcementListener);
        }
        long viewGeneration = ++announcementViewGeneration;
        ChatView expectedChatView = chatView;
        int sdkAppId = TUILogin.getSdkAppId();
        String userId = TUILogin.getLoginUser();
        String groupId = groupInfo.getId();
        // The state is reset for the new view. The notice stays hidden until the next SDK result
        // reports notice_mode.
        announcementEnabled = false;
        announcementPolicyKnown = false;
        announcementRevision = 0L;
        latestAnnouncementEvent = "";
        announcementListener = new com.tencent.qcloud.tuikit.tuichat.classicui.page.GroupChatNotifier(
                this, groupId, expectedChatView, viewGeneration, sdkAppId, userId, 1);
        TUICore.registerEvent("eventGroup", "eventSubKeyGroupInfoChanged", announcementListener);
    }

    private void redrawForLinkPolicy() {
        // Skipped when the view is gone, because the state callback can arrive after destruction.
        if (chatView == null || groupInfo == null || getView() == null) {
            return;
        }
        // The new state is recorded, then the whole list redraws so every message reflects the
        // policy.
        shownLinkState = WQGroupLinkPolicy.get(groupInfo.getId());
        RecyclerView.Adapter adapter = chatView.getMessageLayout().getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void startLinkPolicyVisit() {
        // A visit from a previous view is cancelled. The null lets the next applyGroupInfo start a
        // fresh refresh once group_appid is known.
        if (linkPolicyVisit != null) {
            linkPolicyVisit.cancel();
        }
        linkPolicyVisit = null;
        shownLinkState = WQGroupLinkPolicy.get(groupInfo.getId());
    }

    private void startInputMuteWatch() {
        // Stopping first bumps the generation, so any pending result from the old watch is
        // ignored.
        stopInputMuteWatch();
        long generation = ++inputMuteGeneration;
        String groupId = groupInfo.getId();
        String self = TUILogin.getLoginUser();
        inputMuteListener = new V2TIMGroupListener() {
            @Override
            public void onGrantAdministrator(String id, V2TIMGroupMemberInfo operator,
                                             List<V2TIMGroupMemberInfo> members) {
                // The role changes only when the current user is among the affected members.
                if (TextUtils.equals(groupId, id) && includes(members, self)) {
                    // 300 is the administrator role.
                    inputMute.setRole(300);
                    applyInputMute(generation);
                }
            }

            @Override
            public void onRevokeAdministrator(String id, V2TIMGroupMemberInfo operator,
                                              List<V2TIMGroupMemberInfo> members) {
                if (TextUtils.equals(groupId, id) && includes(members, self)) {
                    // 200 is the ordinary member role.
                    inputMute.setRole(200);
                    applyInputMute(generation);
                }
            }

            @Override
            public void onAllGroupMembersMuted(String id, boolean muted) {
                if (TextUtils.equals(groupId, id)) {
                    inputMute.setAllMuted(muted);
                    applyInputMute(generation);
                }
            }

            @Override
            public void onGroupInfoChanged(String id, List<V2TIMGroupChangeInfo> changes) {
                if (!TextUtils.equals(groupId, id) || changes == null) {
                    return;
                }
                for (V2TIMGroupChangeInfo change : changes) {
                    if (change == null) {
                        continue;
                    }
                    // Type 8 switches the mute-all state; type 5 changes the owner, so roles are reloaded.
                    if (change.getType() == 8) {
                        inputMute.setAllMuted(change.getBoolValue());
                        applyInputMute(generation);
                    } else if (change.getType() == 5) {
                        // Reloads the role and all-muted flag from the server, along with the
                        // member's mute end time.
                        loadInputMute(generation, true);
                    }
                }
            }

            @Override
            public void onMemberInfoChanged(String id, List<V2TIMGroupMemberChangeInfo> changes) {
                if (!TextUtils.equals(groupId, id) || changes == null) {
                    return;
                }
                for (V2TIMGroupMemberChangeInfo change : changes) {
                    if (change != null && TextUtils.equals(self, change.getUserID())) {
                        // The relative mute duration is turned into an end time using the
                        // server-based clock.
                        inputMute.applyMuteDuration(change.getMuteTime(), nowSeconds());
                        applyInputMute(generation);
                    }
                }
            }
        };
        V2TIMManager.getInstance().addGroupListener(inputMuteListener);
        // Initial load. Without it, the hint would stay empty until the first group event arrived.
        loadInputMute(generation, false);
    }

    private void loadInputMute(long generation, boolean reloadRole) {
        // A stopped or replaced watch does nothing.
        if (generation != inputMuteGeneration || inputMuteListener == null) {
            return;
        }
        ChatInfo current = groupInfo;
        if (current == null) {
            return;
        }
        String groupId = current.getId();
        String self = TUILogin.getLoginUser();
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(self)) {
            return;
        }
        // The role and all-muted flag are reloaded only on request. The member's own mute end time
        // is fetched on every call.
        if (reloadRole) {
            V2TIMManager.getGroupManager().getGroupsInfo(Arrays.asList(groupId),
                    new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                        @Override public void onSuccess(List<V2TIMGroupInfoResult> result) {
                            if (result == null || result.isEmpty() || result.get(0) == null
                                    || result.get(0).getResultCode() != 0
                                    || result.get(0).getGroupInfo() == null) {
                                return;
                            }
                            expiryHandler.post(() -> {
                                if (generation != inputMuteGeneration) {
                                    return;
                                }
                                inputMute.setRole(result.get(0).getGroupInfo().getRole());
                                inputMute.setAllMuted(result.get(0).getGroupInfo().isAllMuted());
                                applyInputMute(generation);
                            });
                        }

                        @Override public void onError(int code, String desc) {
                            // The current mute state is kept.
                        }
                    });
        }
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupId, Arrays.asList(self),
                new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
                    @Override public void onSuccess(List<V2TIMGroupMemberFullInfo> result) {
                        if (result == null || result.isEmpty() || result.get(0) == null) {
                            return;
                        }
                        long muteUntil = result.get(0).getMuteUntil();
                        // The result is applied on the main looper and discarded if the watch
                        // changed while the call was in flight.
                        expiryHandler.post(() -> {
                            if (generation != inputMuteGeneration) {
                                return;
                            }
                            inputMute.setMuteUntil(muteUntil);
                            applyInputMute(generation);
                        });
                    }

                    @Override public void onError(int code, String desc) {
                        // The current mute state is kept.
                    }
                });
    }

    private void applyInputMute(long generation) {
        // Ignored for an old generation or when no view is attached.
        if (generation != inputMuteGeneration || chatView == null || getView() == null) {
            return;
        }
        long now = nowSeconds();
        GroupInputMute.Mode mode = inputMute.evaluate(now);
        // Own mute takes precedence in the hint. All-muted shows its own text, and a null clears
        // the hint.
        chatView.getInputLayout().setMutedHint(mode == GroupInputMute.Mode.SELF_MUTED
                ? "你已被禁言，暂时不能发言"
                : mode == GroupInputMute.Mode.ALL_MUTED ? "全员禁言中，仅群主和管理员可以发言" : null);
        // Only one expiry runnable is kept. It fires 500 ms after the mute ends and re-evaluates.
        // Example: 30 000 ms left gives a run at 30 500 ms, which clears the hint.
        expiryHandler.removeCallbacks(inputMuteExpiry);
        long delay = inputMute.millisUntilMuteEnds(now);
        if (delay > 0) {
            expiryHandler.postDelayed(inputMuteExpiry, delay + 500L);
        }
    }

    private void stopInputMuteWatch() {
        // The bump invalidates every callback and posted result from this watch, including the
        // captured generations in the listener.
        inputMuteGeneration++;
        expiryHandler.removeCallbacks(inputMuteExpiry);
        if (inputMuteListener != null) {
            V2TIMManager.getInstance().removeGroupListener(inputMuteListener);
            inputMuteListener = null;
        }
    }

    private static boolean includes(List<V2TIMGroupMemberInfo> members, String self) {
        if (members == null) {
            return false;
        }
        for (V2TIMGroupMemberInfo member : members) {
            if (member != null && TextUtils.equals(self, member.getUserID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses server time in seconds when the SDK reports a positive value, and otherwise the device
     * clock divided into seconds.
     */
    private static long nowSeconds() {
        long serverTime = V2TIMManager.getInstance().getServerTime();
        return serverTime > 0 ? serverTime : System.currentTimeMillis() / 1000L;
    }

    private void showExpiryRetryDialog(GroupExpiryCheck.Request request, String message, int dialogType) {
        MyCommonAlertDialog alertDialog = new MyCommonAlertDialog(getContext());
        // Stored so that clearExpiryResources dismisses it when a new check starts or the screen
        // pauses.
        expiryDialog = alertDialog;
        alertDialog.init(false, "提示", message, "重试刷新", "关闭当前页",
                new MyCommonAlertDialog.AlertDialogListener() {
                    @Override
                    public void onOK() {
                        // Retry restarts the check and close finishes the screen, but both act
                        // only if this request is still in scope.
                        if (isExpiryScopeCurrent(request)) {
                            getCustomInfo();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isExpiryScopeCurrent(request)) {
                            getActivity().finish();
                        }
                    }
                });
        alertDialog.setDialogType(dialogType);
        alertDialog.show();
    }

    private void showNotice(String message) {
        MyCommonAlertDialog alertDialog = new MyCommonAlertDialog(getContext());
        alertDialog.init(true, "提示", message, "确认", "", new MyCommonAlertDialog.AlertDialogListener() {
            @Override
            public void onOK() {
                alertDialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        alertDialog.setDialogType(1000);
        alertDialog.show();
    }

    /**
     * currUserIsManager receives whether the tapped sender is an owner or admin, not the viewer;
     * loginUserIsManager carries the viewer's status.
     */
    private void goUserInfo(String userId, String groupId, boolean currUserIsManager, boolean loginUserIsManager) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", userId);
        bundle.putString("group_id", groupId);
        bundle.putBoolean("loginUserIsManager", loginUserIsManager);
        bundle.putBoolean("currUserIsManager", currUserIsManager);
        TUICore.startActivity("FriendProfileNewUIActivity", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The expiry check runs on every resume; getCustomInfo itself tears down any earlier
        // check.
        getCustomInfo();
        // On later resumes, mute state is reloaded in case it changed while the screen was hidden.
        if (resumedSinceCreate) {
            loadInputMute(inputMuteGeneration, false);
        }
        resumedSinceCreate = true;
        // Redraws only if a state was recorded and the live state differs, so unchanged policy
        // costs no rebind.
        if (groupInfo != null && shownLinkState != null
                && shownLinkState != WQGroupLinkPolicy.get(groupInfo.getId())) {
            redrawForLinkPolicy();
        }
    }

    @Override
    public void onPause() {
        if (chatView != null) {
            chatView.dismissGroupAnnouncement();
        }
        // Cancelled before super.onPause. Any callback still in flight then fails its scope check,
        // because the fragment is no longer resumed.
        cancelExpiryCheck();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The teardown mirrors initView. The announcement generation bump makes posted
        // announcement runnables for this view stale, and the flags reset so the next view starts
        // unknown.
        stopInputMuteWatch();
        resumedSinceCreate = false;
        if (linkPolicyVisit != null) {
            linkPolicyVisit.cancel();
            linkPolicyVisit = null;
        }
        announcementViewGeneration++;
        if (announcementListener != null) {
            TUICore.unRegisterEvent("eventGroup", "eventSubKeyGroupInfoChanged", announcementListener);
            announcementListener = null;
        }
        announcementEnabled = false;
        announcementPolicyKnown = false;
        announcementRevision = 0L;
        latestAnnouncementEvent = "";
        cancelExpiryCheck();
        super.onDestroyView();
    }

    private void setTitleBarExtension() {
        HashMap<String, Object> param = new HashMap<>();
        // Topic groups and plain groups use different parameter keys, both carrying the same id.
        if (TUIChatUtils.isTopicGroup(groupInfo.getId())) {
            param.put("ChatTopicID", groupInfo.getId());
        } else {
            param.put("ChatGroupID", groupInfo.getId());
        }
        List<TUIExtensionInfo> extensionList = TUICore.getExtensionList("ChatNavigationMoreItemExtensionClassicNewUiID", param);
        // Only the first extension is used, for the title bar's right icon and click.
        if (!extensionList.isEmpty()) {
            TUIExtensionInfo extensionInfo = extensionList.get(0);
            titleBar.setRightIcon((Integer) extensionInfo.getIcon());
            chatView.applyTelegramHeader();
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TUIExtensionEventListener listener = extensionInfo.getExtensionListener();
                    if (listener != null) {
                        // The parameters are rebuilt at click time, so the current background
                        // thumbnail URL is passed.
                        HashMap<String, Object> param = new HashMap<>();
                        if (TUIChatUtils.isTopicGroup(groupInfo.getId())) {
                            param.put("ChatTopicID", groupInfo.getId());
                        } else {
                            param.put("ChatGroupID", groupInfo.getId());
                        }
                        param.put("chatBackgroundUri", mChatBackgroundThumbnailUrl);
                        listener.onClicked(param);
                    }
                }
            });
        }
    }

    @Override
    public GroupChatPresenter getPresenter() {
        return presenter;
    }

    /**
     * Takes effect for the view only if called before onCreateView, which creates a presenter only
     * when none is set.
     */
    public void setPresenter(GroupChatPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The check's overall time budget has run out: a check still in scope fails; otherwise it is
     * only ended, and its timer, call and dialogs cleared.
     */
    public static void onExpiryCheckTimeout(TUIGroupChatFragment fragment, GroupExpiryCheck.Request request) {
        if (fragment.isExpiryScopeCurrent(request)) {
            fragment.failExpiryCheck(request, "overall_timeout stage=" + fragment.expiryStage);
            return;
        }
        if (fragment.expiryCheck.finish(request)) {
            fragment.clearExpiryResources();
        }
    }
}
