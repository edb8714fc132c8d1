/*
 * Fills its rows from the user's info fetched in onCreate, and a registered listener refreshes
 * them on later profile updates; both paths go through populateUserInfo, which copies the values
 * into fields. Row clicks open an input card, a selection list or a date picker, whose callbacks
 * change these fields. updateProfile then sends a whole profile built from all of them, not only
 * the edited value. The custom ID comes first from the "fastChat" preferences and falls back to
 * the user ID only when none is stored.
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

import com.chen.apilibrary.http.MultiTaskCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerViewNew;
import com.tencent.qcloud.tuikit.timcommon.component.PopupInputCard;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import profile.callback.BirthdayDateSetListener;
import profile.callback.ProfileInputListener;
import profile.callback.SelfDetailSelectListener;
import profile.callback.SelfInfoUpdateDispatcher;

/**
 * The classic profile editor of the logged-in user: avatar, nickname, custom ID, gender and
 * birthday. Each change is sent to the IM service at once.
 */
public class SelfDetailActivity extends BaseLightActivity implements View.OnClickListener {
    /** Gender and birthday not set. */
    public static final int UNSET = 0;

    public ImageView avatarView;
    public LineControllerViewNew nicknameItem;
    public LineControllerViewNew idItem;
    public LineControllerViewNew genderItem;
    public LineControllerViewNew birthdayItem;
    public String avatarUrl;
    public String nickName;
    /**
     * Read only by submitName, which copies it into nickName before sending.
     */
    public String editedName;
    public String customUserId;
    /**
     * 1 and 2 show as 男 and 女 through genderText; UNSET is left out of updates.
     */
    public int gender = UNSET;
    /**
     * Stored as a decimal yyyymmdd number, for example 19990305, as onClick and birthdayText
     * decode it.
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
        idItem = addRow(root, "ID");
        genderItem = addRow(root, "性别");
        birthdayItem = addRow(root, "生日");
        setContentView(root);
        // Null when no custom ID was ever stored; populateUserInfo then uses the user ID instead.
        customUserId = getSharedPreferences("fastChat", MODE_PRIVATE).getString("KEY_CUSTOM_USER_ID", null);
        // Registered here and removed in onDestroy, so updates stop once the screen is gone.
        imListener = new SelfInfoUpdateDispatcher(1, this);
        V2TIMManager.getInstance().addIMSDKListener(imListener);
        V2TIMManager.getInstance().getUsersInfo(new ArrayList<>(Arrays.asList(V2TIMManager.getInstance().getLoginUser())),
                new TaskCallback(this, 11));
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
            card.setOnPositive(new MultiTaskCallback(this, "昵称只能包含字母、数字、下划线和汉字", 0));
            card.show();
        } else if (view == idItem) {
            PopupInputCard card = new PopupInputCard(this);
            card.setTitle("修改ID");
            card.setContent(customUserId);
            card.setOnPositive(new ProfileInputListener(this, 0));
            card.show();
        } else if (view == genderItem) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "性别");
            bundle.putStringArrayList("list", new ArrayList<>(Arrays.asList("男", "女")));
            // Maps gender 1 to index 0 and 2 to index 1; UNSET gives -1, which matches no item.
            bundle.putInt("default_select_item_index", gender - 1);
            SelectionActivity.startListSelection(this, bundle, new SelfDetailSelectListener(this));
        } else if (view == birthdayItem) {
            Calendar calendar = Calendar.getInstance();
            // For 19990305: year 1999, month 199903 % 100 = 3 minus 1 = 2 (zero-based, as
            // DatePickerDialog takes it), day 5; with no birthday, today's date is offered.
            int year = birthday > 0 ? (int) (birthday / 10000) : calendar.get(Calendar.YEAR);
            int month = birthday > 0 ? (int) (birthday / 100 % 100) - 1 : calendar.get(Calendar.MONTH);
            int day = birthday > 0 ? (int) (birthday % 100) : calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(this, new BirthdayDateSetListener(this, 0), year, month, day).show();
        }
    }

    /**
     * Sends the edited name.
     */
    public void submitName() {
        // Overwrites nickName first, so the profile that is sent carries the edit.
        nickName = editedName;
        updateProfile();
    }

    /**
     * Sends the avatar, nickname, gender and birthday held here as the user's profile.
     */
    public void updateProfile() {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        // An empty avatar URL is left out; the nickname is always set.
        if (!TextUtils.isEmpty(avatarUrl)) info.setFaceUrl(avatarUrl);
        info.setNickname(nickName);
        // An unset gender or birthday is left out of the update.
        if (gender != UNSET) info.setGender(gender);
        if (birthday != UNSET) info.setBirthday(birthday);
        V2TIMManager.getInstance().setSelfInfo(info, new RequestContext(this, 12));
    }

    public static void populateUserInfo(SelfDetailActivity activity, V2TIMUserFullInfo info) {
        // Ignores results that arrive after the screen closes, so finished views are never
        // written, and ignores null info.
        if (activity.isFinishing() || activity.isDestroyed() || info == null) return;
        activity.avatarUrl = info.getFaceUrl();
        activity.nickName = info.getNickName();
        activity.gender = info.getGender();
        activity.birthday = info.getBirthday();
        // A stored custom ID takes precedence; the user ID is used only when none is stored.
        if (TextUtils.isEmpty(activity.customUserId)) activity.customUserId = info.getUserID();
        GlideEngine.loadUserIcon(activity.avatarView, activity.avatarUrl);
        activity.nicknameItem.setContent(activity.nickName);
        activity.idItem.setContent(activity.customUserId);
        activity.genderItem.setContent(genderText(activity.gender));
        activity.birthdayItem.setContent(birthdayText(activity.birthday));
    }

    /**
     * Both entry points delegate, so the listener and the fetch render the same way.
     */
    public static void updateSelfInfo(SelfDetailActivity activity, V2TIMUserFullInfo info) {
        populateUserInfo(activity, info);
    }

    public static void handleUserInfo(SelfDetailActivity activity, V2TIMUserFullInfo info) {
        populateUserInfo(activity, info);
    }

    public static String genderText(int gender) {
        // Any other value, UNSET included, shows 未设置.
        return gender == 1 ? "男" : gender == 2 ? "女" : "未设置";
    }

    public static String birthdayText(long birthday) {
        // Zero or negative means no birthday is set.
        if (birthday <= 0) return "未设置";
        // 19990305 becomes "1999-03-05"; Locale.US keeps ASCII digits whatever the device locale.
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", birthday / 10000, birthday / 100 % 100, birthday % 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        V2TIMManager.getInstance().removeIMSDKListener(imListener);
    }
}
