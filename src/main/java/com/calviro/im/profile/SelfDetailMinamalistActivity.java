/*
 * Follows the same flow as SelfDetailActivity, with a signature row in place of the ID row.
 * onCreate fetches the logged-in user's info and registers a listener, populateUserInfo copies
 * either result into fields and rows, and updateProfile sends all held values together. The
 * nickname and signature cards both use InputValidationListener, told apart by its last argument.
 * Gender and birthday go through MinimalistSelectListener and BirthdayDateSetListener, and their
 * text comes from SelfDetailActivity's formatters.
 */
package com.calviro.im.profile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.callback.RequestContext;
import app.common2.TaskCallback;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerViewNew;
import com.tencent.qcloud.tuikit.timcommon.component.PopupInputCard;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionMinimalistActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import profile.callback.BirthdayDateSetListener;
import profile.callback.InputValidationListener;
import profile.callback.MinimalistSelectListener;
import profile.callback.SelfInfoUpdateDispatcher;

/**
 * The minimalist-style profile editor of the logged-in user: avatar, nickname, signature,
 * gender and birthday. Each change is sent to the IM service at once.
 */
public class SelfDetailMinamalistActivity extends BaseLightActivity implements View.OnClickListener {
    /**
     * Same sentinel as SelfDetailActivity, so both editors treat 0 as not set.
     */
    public static final int UNSET = SelfDetailActivity.UNSET;

    public ImageView avatarView;
    public LineControllerViewNew nicknameItem;
    public LineControllerViewNew signatureItem;
    public LineControllerViewNew genderItem;
    public LineControllerViewNew birthdayItem;
    public String avatarUrl;
    public String nickName;
    public String signature;
    public int gender = UNSET;
    /**
     * Decimal yyyymmdd, for example 20010812, decoded in onClick and by
     * SelfDetailActivity.birthdayText.
     */
    public long birthday = UNSET;
    public SelfInfoUpdateDispatcher imListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("个人资料", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        root.addView(titleBar);
        avatarView = new ImageView(this);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        root.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        nicknameItem = addRow(root, "昵称");
        signatureItem = addRow(root, "个性签名");
        genderItem = addRow(root, "性别");
        birthdayItem = addRow(root, "生日");
        setContentView(root);
        // Registered here and removed in onDestroy.
        imListener = new SelfInfoUpdateDispatcher(2, this);
        V2TIMManager.getInstance().addIMSDKListener(imListener);
        V2TIMManager.getInstance().getUsersInfo(new ArrayList<>(Arrays.asList(V2TIMManager.getInstance().getLoginUser())),
                new TaskCallback(this, 12));
    }

    private LineControllerViewNew addRow(LinearLayout root, String title) {
        LineControllerViewNew row = new LineControllerViewNew(this);
        row.setTitle(title);
        row.setCanNav(true);
        row.setOnClickListener(this);
        root.addView(row);
        return row;
    }

    @Override
    public void onClick(View view) {
        if (view == nicknameItem) {
            PopupInputCard card = new PopupInputCard(this);
            card.setTitle("修改昵称");
            card.setContent(nickName);
            card.setOnPositive(new InputValidationListener(this, "昵称只能包含字母、数字、下划线和汉字", 0));
            card.show();
        } else if (view == signatureItem) {
            PopupInputCard card = new PopupInputCard(this);
            card.setTitle("修改个性签名");
            card.setContent(signature);
            card.setOnPositive(new InputValidationListener(this, "个性签名只能包含字母、数字、下划线和汉字", 1));
            card.show();
        } else if (view == genderItem) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "性别");
            bundle.putStringArrayList("list", new ArrayList<>(Arrays.asList("男", "女")));
            // Gender 1 preselects index 0 and 2 index 1; UNSET gives -1, which matches no item.
            bundle.putInt("default_select_item_index", gender - 1);
            SelectionMinimalistActivity.startListSelection(this, bundle, new MinimalistSelectListener(this));
        } else if (view == birthdayItem) {
            Calendar calendar = Calendar.getInstance();
            // For 20010812: year 2001, month 12 - 1 = 11 (zero-based), day 12; with no birthday,
            // today's date is offered.
            int year = birthday > 0 ? (int) (birthday / 10000) : calendar.get(Calendar.YEAR);
            int month = birthday > 0 ? (int) (birthday / 100 % 100) - 1 : calendar.get(Calendar.MONTH);
            int day = birthday > 0 ? (int) (birthday % 100) : calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(this, new BirthdayDateSetListener(this, 1), year, month, day).show();
        }
    }

    /**
     * Sends the avatar, nickname, signature, gender and birthday held here as the user's profile.
     */
    public void updateProfile() {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        if (!TextUtils.isEmpty(avatarUrl)) info.setFaceUrl(avatarUrl);
        // The nickname and signature are always set, while the avatar, gender and birthday are set
        // only when they hold a value.
        info.setNickname(nickName);
        info.setSelfSignature(signature);
        if (gender != UNSET) info.setGender(gender);
        if (birthday != UNSET) info.setBirthday(birthday);
        V2TIMManager.getInstance().setSelfInfo(info, new RequestContext(this, 13));
    }

    public static void populateUserInfo(SelfDetailMinamalistActivity activity, V2TIMUserFullInfo info) {
        // Skips results that arrive after the screen closes, and skips null info.
        if (activity.isFinishing() || activity.isDestroyed() || info == null) return;
        activity.avatarUrl = info.getFaceUrl();
        activity.nickName = info.getNickName();
        activity.gender = info.getGender();
        activity.birthday = info.getBirthday();
        activity.signature = info.getSelfSignature();
        GlideEngine.loadUserIcon(activity.avatarView, activity.avatarUrl);
        activity.nicknameItem.setContent(activity.nickName);
        activity.signatureItem.setContent(activity.signature);
        // Shares SelfDetailActivity's formatting, so both editors show unset values as 未设置.
        activity.genderItem.setContent(SelfDetailActivity.genderText(activity.gender));
        activity.birthdayItem.setContent(SelfDetailActivity.birthdayText(activity.birthday));
    }

    public static void updateSelfInfo(SelfDetailMinamalistActivity activity, V2TIMUserFullInfo info) {
        populateUserInfo(activity, info);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        V2TIMManager.getInstance().removeIMSDKListener(imListener);
    }
}
