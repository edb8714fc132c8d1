/*
 * Finds a user or a group by a typed id and shows one match as a card with avatar, name and id;
 * tapping the card or its add button opens the profile screen. An "isGroup" intent extra picks the
 * mode at creation. A user search asks the HTTP API for the number and then loads the IM profile
 * for the returned accid. A group search hands off to AddMoreGroupSearchCallback and
 * AddMoreGroupInfoCallback, which reach back into this activity through the static accessors. Each
 * search first hides the previous card and tip, and both paths open a progress dialog that their
 * onComplete closes.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.layout.ViewUtils;
import app.util2.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseNewUILightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.util.CustomInfoUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.timcommon.util.TUIUtil;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IAddMoreActivity;
import com.tencent.qcloud.tuikit.tuicontact.presenter.AddMorePresenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMoreNewUIActivity extends BaseNewUILightActivity implements IAddMoreActivity {

    private TitleBarLayout titleBar;
    /**
     * Stays false unless the launching intent carries isGroup true. It decides the title, the
     * hint, which query runs and whether the own-id line is filled.
     */
    private boolean mIsGroup = false;
    private EditText searchEdit;
    private TextView idLabel;
    private TextView notFoundTip;

    private View detailArea;
    private ImageView faceImgView;
    private TextView idTextView;
    private TextView nickNameView;
    private TextView groupTypeTagView;
    private TextView groupTypeView;
    private ImageView ivVip;
    private ImageView ivGoodNum;
    private View btnAdd;
    private AddMorePresenter presenter;
    /**
     * Display id taken from the "appid" of the last user search reply. A reply without it leaves
     * an earlier search's value in place, and that value feeds both the card and the profile
     * intent.
     */
    private String showAccId;
    View.OnClickListener searchClick;

    // Accessors used by the group search callbacks.
    public static View getBtnAdd(AddMoreNewUIActivity activity) {
        return activity.btnAdd;
    }

    public static View getDetailArea(AddMoreNewUIActivity activity) {
        return activity.detailArea;
    }

    public static ImageView getIvGoodNum(AddMoreNewUIActivity activity) {
        return activity.ivGoodNum;
    }

    public static ImageView getIvVip(AddMoreNewUIActivity activity) {
        return activity.ivVip;
    }

    public static TextView getNickNameView(AddMoreNewUIActivity activity) {
        return activity.nickNameView;
    }

    public static AddMorePresenter getPresenter(AddMoreNewUIActivity activity) {
        return activity.presenter;
    }

    /**
     * Lets the group callbacks fill the card through the private setGroupDetail.
     */
    public static void applyGroupDetail(AddMoreNewUIActivity activity, GroupInfo info) {
        activity.setGroupDetail(info);
    }

    /**
     * Always passes true, so the tip reports a missing group.
     */
    public static void notFound(AddMoreNewUIActivity activity) {
        activity.setNotFound(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_activity_new);

        // Without extras the screen stays in user mode.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mIsGroup = getIntent().getExtras().getBoolean("isGroup");
        }

        // The presenter must exist before any search runs, because the group callbacks fetch it
        // through getPresenter.
        presenter = new AddMorePresenter();
        presenter.setAddMoreActivity(this);

        faceImgView = findViewById(R.id.friend_icon);
        idTextView = findViewById(R.id.friend_account);
        groupTypeView = findViewById(R.id.group_type);
        nickNameView = findViewById(R.id.friend_nick_name);
        ivVip = findViewById(R.id.iv_vip);
        ivGoodNum = findViewById(R.id.iv_good_num);
        groupTypeTagView = findViewById(R.id.group_type_tag);
        btnAdd = findViewById(R.id.btn_add);

        titleBar = findViewById(R.id.add_friend_titlebar);
        titleBar.setTitle(mIsGroup ? getResources().getString(R.string.add_group) : getResources().getString(R.string.add_friend),
                ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new AddMoreClickListener(this, 0));
        titleBar.getRightGroup().setVisibility(View.GONE);

        searchEdit = findViewById(R.id.search_edit);
        // Group mode changes only the hint and the label. The own-id line below is filled only in
        // user mode.
        if (mIsGroup) {
            searchEdit.setHint(R.string.hint_search_group_id);
            TextView editLabel = findViewById(R.id.edit_label);
            editLabel.setText(R.string.add_group);
        }
        idLabel = findViewById(R.id.id_label);
        notFoundTip = findViewById(R.id.not_found_tip);
        TextView searchBtn = findViewById(R.id.search_button);

        detailArea = findViewById(R.id.friend_detail_area);

        // The old result and "not found" tip are hidden before every search. An empty keyword
        // then sends nothing.
        searchBtn.setOnClickListener(new AddMoreClickListener(this, 1));
        searchClick = v -> {
            notFoundTip.setVisibility(View.GONE);
            detailArea.setVisibility(View.GONE);
            String keyword = searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            // A group is looked up by the typed text, sent as "appid". AddMoreGroupSearchCallback
            // handles the reply and also closes the dialog.
            if (mIsGroup) {
                BaseRequestBean bean = new BaseRequestBean();
                bean.addParams("appid", keyword);
                ViewUtils.showProgressDialog(this, "", false);
                HttpClient.queryGroup(bean, new AddMoreGroupSearchCallback(this), 1);
                return;
            }
            // A user is looked up by the typed text, sent as "number".
            BaseRequestBean bean = new BaseRequestBean();
            bean.addParams("number", keyword);
            ViewUtils.showProgressDialog(this, "", false);
            HttpClient.queryUsers(bean, new HttpInterface() {
                @Override
                public void onComplete() {
                    ViewUtils.dismissProgressDialog();
                }

                @Override
                public void onFailure(int type, String msg) {
                    ToastUtil.toastShortMessage(msg);
                }

                @Override
                public void onSuccess(int type, BaseResponseData data) {
                    // A null or empty map skips the IM lookup and falls through to the "user not
                    // found" toast at the end.
                    JSONObject map = JSON.parseObject(JSON.toJSONString(data.getData()));
                    if (map != null && !map.isEmpty()) {
                        String accId;
                        // A missing or null accid becomes an empty string, which is still passed
                        // to getUsersInfo.
                        if (map.containsKey("accid") && map.get("accid") != null) {
                            accId = map.get("accid").toString();
                        } else {
                            accId = "";
                        }
                        if (map.containsKey("appid") && map.get("appid") != null) {
                            showAccId = map.get("appid").toString();
                        }
                        // The HTTP reply only maps the typed number to an IM account. Avatar,
                        // nickname and custom fields come from this IM SDK profile lookup.
                        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(accId),
                                new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                            @Override
                            public void onError(int code, String desc) {
                                ToastUtil.toastShortMessage(desc);
                            }

                            @Override
                            public void onSuccess(List<V2TIMUserFullInfo> list) {
                                // An empty result leaves the card hidden and shows no message.
                                if (list != null && !list.isEmpty()) {
                                    HashMap<String, byte[]> customInfo = list.get(0).getCustomInfo();
                                    // The profile's custom fields style the name row and the vip
                                    // and good-number icons before the card is filled.
                                    CustomInfoUtil.showCustomStyleByCustomIfo(false, customInfo, AddMoreNewUIActivity.this,
                                            nickNameView, ivVip, ivGoodNum);
                                    setFriendDetail(list.get(0).getFaceUrl(), showAccId, list.get(0).getNickName());
                                    // The lambda captures accId and the first profile. It reads
                                    // showAccId only when tapped, so it sends whatever value the
                                    // field holds at that moment.
                                    View.OnClickListener friendClick = view -> {
                                        Intent intent = new Intent(AddMoreNewUIActivity.this, FriendProfileNewUIActivity.class);
                                        intent.putExtra("content", list.get(0).getUserID());
                                        intent.putExtra("custom_id", showAccId);
                                        intent.putExtra("add_value", accId);
                                        intent.putExtra("add_key", "key");
                                        intent.putExtra("ProfileType_FROM", 1);
                                        startActivity(intent);
                                    };
                                    detailArea.setOnClickListener(friendClick);
                                    btnAdd.setOnClickListener(friendClick);
                                }
                            }
                        });
                        // Returning here means the not-found toast shows only for a null or empty
                        // reply map.
                        return;
                    }
                    ToastUtil.toastShortMessage("用户不存在");
                }
            }, 1);
        };


        // In user mode the label shows the logged-in IM user id, which is then replaced by a
        // stored custom id if one is saved.
        if (!mIsGroup) {
            idLabel.setText(getString(R.string.contact_my_user_id, TUILogin.getLoginUser()));
            String customId = CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID");
            if (!TextUtils.isEmpty(customId))
                idLabel.setText(CommonUtils.getFastChatString("KEY_CUSTOM_USER_ID"));
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box hides the card and the tip. Typing by itself starts no search.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    detailArea.setVisibility(View.GONE);
                    notFoundTip.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the card for a user. The id line shows the account tag followed by accountId, and an
     * empty nickname falls back to that id: a nickname of "" with accountId "10086" shows "10086"
     * as the name. The group-type views are hidden because group results use the same card.
     */
    private void setFriendDetail(String faceUrl, String accountId, String nickName) {
        int radius = ScreenUtil.dip2px(14.0F);
        GlideEngine.loadUserIcon(faceImgView, faceUrl, radius);
        idTextView.setText(getString(R.string.contact_account_tag) + accountId);
        if (TextUtils.isEmpty(nickName)) {
            nickNameView.setText(accountId);
        } else {
            nickNameView.setText(nickName);
        }
        groupTypeTagView.setVisibility(View.GONE);
        groupTypeView.setVisibility(View.GONE);
        detailArea.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the card for a group straight from GroupInfo, with a default icon chosen by group type
     * while the face URL loads. The id line is set only later, from the IM SDK group custom field
     * "group_appid". Until that lookup succeeds, or if it fails or lacks the field, the id line
     * keeps its earlier text.
     */
    private void setGroupDetail(GroupInfo info) {
        int radius = ScreenUtil.dip2px(14.0F);
        GlideEngine.loadUserIcon(faceImgView, info.getFaceUrl(),
                TUIUtil.getDefaultGroupIconResIDByGroupType(this, info.getGroupType()), radius);
        nickNameView.setText(info.getGroupName());
        groupTypeTagView.setVisibility(View.VISIBLE);
        groupTypeView.setVisibility(View.VISIBLE);
        groupTypeView.setText(info.getGroupType());
        detailArea.setVisibility(View.VISIBLE);
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(info.getId()),
                new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> list) {
                if (!list.isEmpty()) {
                    Map<String, byte[]> customInfo = list.get(0).getGroupInfo().getCustomInfo();
                    if (customInfo.containsKey("group_appid")) {
                        idTextView.setText(getString(R.string.contact_account_tag)
                                + new String(customInfo.get("group_appid")));
                    }
                }
            }
        });
    }

    /**
     * The parameter picks the tip text. Its only caller, notFound, passes true.
     */
    private void setNotFound(boolean isGroup) {
        detailArea.setVisibility(View.GONE);
        if (isGroup) {
            notFoundTip.setText(getString(R.string.contact_no_such_group));
        } else {
            notFoundTip.setText(getString(R.string.contact_no_such_user));
        }
        notFoundTip.setVisibility(View.VISIBLE);
    }
}
