/*
 * Routes clicks for many unrelated screens and widgets through one listener: the action chosen at
 * construction decides both how target is cast and which handler runs. Most branches close a
 * screen or pass the target and clicked view to a static handler on the target's class. A few
 * carry their own logic, such as validating and submitting a new user ID, nickname or report, or
 * restarting a deposit address load. A target whose type does not match its action throws
 * ClassCastException on click. Any action outside 0 to 28, negative ones too, falls into the
 * default branch and expects a WalletDepositActivity.
 */
package app.callbacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.linkoo.chat.R;
import com.calviro.im.login.newui.NewDeviceManagementActivity;
import com.calviro.im.login.newui.ServerIdAddActivityNew;
import com.calviro.im.login.newui.ServerIdSelectActivityNew;
import com.calviro.im.main.MainActivity;
import com.calviro.im.profile.newui.ChatStyleActivity;
import com.calviro.im.profile.newui.MessageSoundActivity;
import com.calviro.im.profile.newui.NewBaseProfileActivity;
import com.calviro.im.profile.newui.NewEditIdActivity;
import com.calviro.im.profile.newui.NewEditNicknameActivity;
import com.calviro.im.profile.newui.NewEditSignatureActivity;
import com.calviro.im.profile.newui.ReportChatActivity;
import com.calviro.im.wallet.ui.WalletDepositActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.SelectTextHelper;
import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.component.noticelayout.GroupAnnouncementView;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.FriendProfileNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.NewFriendNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.StartGroupMemberSelectNewUIActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.ContactNewUILayout;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.NewFriendNewUIAdapter;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.component.ImagePreviewActivity;
import com.tencent.qcloud.tuikit.tuisearch.newui.page.SearchMainNewUIActivity;
import com.tencent.qcloud.tuikit.tuisearch.newui.page.SearchMoreListNewUIActivity;
import com.tencent.qcloud.tuikit.tuisearch.newui.page.SearchMoreMsgListNewUIActivity;

import app.callback.RequestContext;
import app.connection.TaskDispatcher;
import app.ui.layout.ViewUtils;
import app.util3.AppUtils;
import app.wallet.handlers.CallbackRunnable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 多功能点击监听器
 * <p>
 * 按 action 把点击分发给各个 Activity、弹窗、列表中对应的处理逻辑。
 */
public final class MultiActionClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; it selects the switch branch on every click.
     */
    public final int action;

    // 点击的处理对象，具体类型由 action 决定
    public final Object target;

    public MultiActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                NewDeviceManagementActivity activity = (NewDeviceManagementActivity) target;
                int initialFlag = NewDeviceManagementActivity.INITIAL_FLAG;
                activity.finish();
                break;
            }
            case 1: {
                ServerIdAddActivityNew activity = (ServerIdAddActivityNew) target;
                int defaultValue = ServerIdAddActivityNew.defaultValue;
                // This screen and the next close through onBackPressed, so back handling runs
                // rather than a direct finish() as in the other closing branches.
                activity.onBackPressed();
                break;
            }
            case 2: {
                ServerIdSelectActivityNew activity = (ServerIdSelectActivityNew) target;
                ReturnCallback selectCallback = ServerIdSelectActivityNew.selectCallback;
                activity.onBackPressed();
                break;
            }
            case 3: {
                com.netease.nis.captcha.a_2 captcha = (com.netease.nis.captcha.a_2) target;
                com.netease.nis.captcha.a_2.b(captcha, view);
                break;
            }
            case 4: {
                SelectTextHelper selectTextHelper = (SelectTextHelper) target;
                SelectTextHelper.b(selectTextHelper, view);
                break;
            }
            case 5: {
                WSwitch wSwitch = (WSwitch) target;
                // A disabled switch ignores the click.
                if (wSwitch.isEnabled()) {
                    wSwitch.toggle();
                }
                break;
            }
            case 6: {
                com.tencent.qcloud.tuikit.timcommon.newui.widget.message.SelectTextHelper helper =
                        (com.tencent.qcloud.tuikit.timcommon.newui.widget.message.SelectTextHelper) target;
                com.tencent.qcloud.tuikit.timcommon.newui.widget.message.SelectTextHelper.a(helper, view);
                break;
            }
            case 7: {
                ChatView chatView = (ChatView) target;
                ChatView.b(chatView, view);
                break;
            }
            case 8: {
                BottomSheetDialog dialog = (BottomSheetDialog) target;
                GroupAnnouncementView.dismissSheet(dialog, view);
                break;
            }
            case 9: {
                com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.message.SelectTextHelper helper =
                        (com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.message.SelectTextHelper) target;
                com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.message.SelectTextHelper.a(helper, view);
                break;
            }
            case 10: {
                com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView chatView = (com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView) target;
                com.tencent.qcloud.tuikit.tuichat.newui.widget.ChatView.d(chatView, view);
                break;
            }
            case 11: {
                TUIExtensionInfo extensionInfo = (TUIExtensionInfo) target;
                FriendProfileNewUIActivity.onExtensionRowClick(extensionInfo, view);
                break;
            }
            case 12: {
                NewFriendNewUIActivity activity = (NewFriendNewUIActivity) target;
                NewFriendNewUIActivity.b(activity, view);
                break;
            }
            case 13: {
                StartGroupMemberSelectNewUIActivity activity = (StartGroupMemberSelectNewUIActivity) target;
                StartGroupMemberSelectNewUIActivity.b(activity, view);
                break;
            }
            case 14: {
                ContactNewUILayout layout = (ContactNewUILayout) target;
                layout.clearSearchText(view);
                break;
            }
            case 15: {
                FriendApplicationBean bean = (FriendApplicationBean) target;
                NewFriendNewUIAdapter.openFriendProfile(bean, view);
                break;
            }
            case 16: {
                ImagePreviewActivity activity = (ImagePreviewActivity) target;
                ImagePreviewActivity.b(activity, view);
                break;
            }
            case 17: {
                SearchMainNewUIActivity activity = (SearchMainNewUIActivity) target;
                SearchMainNewUIActivity.b(activity, view);
                break;
            }
            case 18: {
                SearchMoreListNewUIActivity activity = (SearchMoreListNewUIActivity) target;
                SearchMoreListNewUIActivity.b(activity, view);
                break;
            }
            case 19: {
                SearchMoreMsgListNewUIActivity activity = (SearchMoreMsgListNewUIActivity) target;
                SearchMoreMsgListNewUIActivity.b(activity, view);
                break;
            }
            case 20: {
                MainActivity activity = (MainActivity) target;
                WeakReference activityRefLocal = MainActivity.activityRef;
                // The search opens only when checkSessionReady passes; otherwise the click does
                // nothing.
                if (activity.checkSessionReady()) {
                    Bundle bundle = new Bundle();
                    // The boolean extra search_contacts_and_groups_only is set to true for the
                    // screen that TUICore opens by its registered name.
                    bundle.putBoolean("search_contacts_and_groups_only", true);
                    TUICore.startActivity("SearchMainNewUIActivity", bundle);
                }
                break;
            }
            case 21: {
                ChatStyleActivity activity = (ChatStyleActivity) target;
                int initialIndex = ChatStyleActivity.INITIAL_INDEX;
                activity.finish();
                break;
            }
            case 22: {
                MessageSoundActivity activity = (MessageSoundActivity) target;
                int initialIndex = MessageSoundActivity.INITIAL_INDEX;
                activity.finish();
                break;
            }
            case 23: {
                NewBaseProfileActivity activity = (NewBaseProfileActivity) target;
                int initialIndex = NewBaseProfileActivity.INITIAL_INDEX;
                activity.finish();
                break;
            }
            case 24: {
                NewEditIdActivity activity = (NewEditIdActivity) target;
                String str = android.support.v4.media.g_2.trimmedText(activity.idInput);

                // The ID must be letters followed by digits and at least 6 characters: "abc123"
                // passes, "ab12" is too short, and "123abc" and "abc12x" fail the pattern.
                if (!str.matches("^[a-zA-Z]+[0-9]+$") || str.length() < 6) {
                    ToastUtil.toastShortMessage("字母开头+数字 最低6位数的ID号");
                    return;
                }

                BaseRequestBean baseRequestBean = new BaseRequestBean();
                // The new ID is sent under the appid key, with a progress dialog shown first.
                baseRequestBean.addParams("appid", str);
                ViewUtils.showProgressDialog(activity, "", false);
                HttpClient.changeUserId(baseRequestBean, new TaskDispatcher(activity, str, 9), 1);
                break;
            }
            case 25: {
                NewEditNicknameActivity activity = (NewEditNicknameActivity) target;
                String str = android.support.v4.media.g_2.trimmedText(activity.nicknameInput);

                // An empty nickname is rejected first. After that only ASCII letters, digits,
                // underscore and CJK ideographs U+4E00 to U+9FA5 are allowed, so "Tom_李" passes
                // and "Tom Lee" fails on the space.
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.toastShortMessage("昵称不能为空");
                    return;
                }
                if (!Pattern.matches("^[a-zA-Z0-9_\u4E00-\u9FA5]*$", str)) {
                    ToastUtil.toastShortMessage(activity.getString(R.string.demo_self_detail_modify_nickname_rule));
                    return;
                }

                // Only the nickname is set on the info object, and the update goes through the IM
                // SDK's setSelfInfo rather than HttpClient.
                V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
                v2TIMUserFullInfo.setNickname(str);
                V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new TaskDispatcher(activity, str, 10));
                break;
            }
            case 26: {
                NewEditSignatureActivity activity = (NewEditSignatureActivity) target;
                // The signature is sent without validation, so an empty one is accepted.
                String str = android.support.v4.media.g_2.trimmedText(activity.signatureInput);
                V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
                v2TIMUserFullInfo.setSelfSignature(str);
                V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new android.support.v4.media.c_2(activity, 12));
                break;
            }
            case 27: {
                ReportChatActivity reportChatActivity = (ReportChatActivity) target;
                // A reason must be chosen before anything is read from the form.
                if (reportChatActivity.selectedReason == null) {
                    ToastUtil.toastShortMessage("请选择举报原因");
                    return;
                }

                String supplement = android.support.v4.media.g_2.trimmedText(reportChatActivity.supplementInput);

                String reportType = reportChatActivity.reportType;
                String reportReason = reportChatActivity.selectedReason.getReasonDescription();
                String targetAccid = reportChatActivity.targetAccid;
                String targetGroupTid = reportChatActivity.targetGroupTid;

                // LinkedHashMap keeps keys in insertion order: type, reason, target, then the
                // optional supplement.
                Map<String, String> map = new LinkedHashMap<>();
                map.put("reportType", reportType);
                map.put("reportReason", reportReason);

                // Report type "1" sends the account target; any other type sends the group target
                // instead.
                if ("1".equals(reportType)) {
                    map.put("targetAccid", targetAccid);
                } else {
                    map.put("targetGroupTid", targetGroupTid);
                }

                // The supplement key is left out entirely when the text is empty.
                if (supplement != null && !supplement.isEmpty()) {
                    map.put("supplement", supplement);
                }

                BaseRequestBean mapToBaseRequest = AppUtils.toBaseRequestBean(Collections.unmodifiableMap(map));
                // No progress dialog is shown here, unlike the ID change.
                HttpClient.reportSubmit(mapToBaseRequest, new RequestContext(reportChatActivity, 15), 0);
                break;
            }
            case 28: {
                CallbackRunnable callback = (CallbackRunnable) target;
                // The runnable runs directly on the thread delivering the click.
                callback.run();
                break;
            }
            default: {
                WalletDepositActivity depositActivity = (WalletDepositActivity) target;
                // loading is cleared before loadDepositAddress is called, so the reload starts
                // with the flag false.
                depositActivity.loading = false;
                depositActivity.loadDepositAddress();
                break;
            }
        }
    }
}
