/*
 * Builds the profile page in code and keeps it in step with the IM service. While attached to a
 * window, it listens for self-info changes and loads the logged-in user's info, and
 * populateUserInfo writes either result into the card and the add-friend row. Clicks on the card
 * and the rows reach onClick, which tells them apart by identity and opens the matching screen.
 * The theme and style screens report back through onThemeSelected and onStyleChanged.
 * allowTypeList and ALLOW_TYPE_TITLES are parallel, so allowTypeIndex indexes both.
 */
package com.calviro.im.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common2.TaskCallback;
import app.verify.VerificationCodeSender;

import com.calviro.im.login.LanguageSelectActivity;
import com.calviro.im.login.StyleSelectActivity;
import com.calviro.im.login.ThemeSelectActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.component.LineControllerViewNew;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionMinimalistActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

import java.util.ArrayList;
import java.util.Arrays;

import profile.callback.AllowTypeSelectListener;
import profile.callback.ExchangeTask;
import profile.callback.SelfInfoUpdateDispatcher;
import profile.callback.TrtcSwitchClickListener;

/**
 * The profile page of the minimalist interface: the user's card (opens the profile editor), the
 * add-friend rule, theme, interface style, language, about, the call demo and logout.
 */
public class ProfileMinamalistLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Title i names allow type i in allowTypeList; the two must keep the same order.
     */
    private static final String[] ALLOW_TYPE_TITLES = {"允许任何人添加", "需要验证", "拒绝任何人添加"};
    private static final String[] THEME_TITLES = {"轻量", "活泼", "严肃"};
    private static final String[] STYLE_TITLES = {"经典版", "简约版"};

    /** Set by the host; lets a screen opened from here close the host. */
    public ExchangeTask exchangeTask;
    /**
     * indexOf on this list turns an SDK allow type into the row index, for example NEED_CONFIRM
     * into 1.
     */
    public final ArrayList<Integer> allowTypeList = new ArrayList<>(Arrays.asList(
            V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY, V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM,
            V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY));
    /**
     * 0 until info arrives; populateUserInfo keeps it within 0..2 so it can index the titles.
     */
    public int allowTypeIndex;

    public ImageView avatarView;
    public TextView nameView;
    public TextView idView;
    public TextView signatureView;
    public View cardView;
    public LineControllerViewNew allowTypeRow;
    public LineControllerViewNew themeRow;
    public LineControllerViewNew styleRow;
    public LineControllerViewNew languageRow;
    public LineControllerViewNew aboutRow;
    public LineControllerViewNew callRow;
    public TextView logoutButton;
    public final SelfInfoUpdateDispatcher selfInfoListener = new SelfInfoUpdateDispatcher(0, this);

    public ProfileMinamalistLayout(Context context) {
        this(context, null);
    }

    public ProfileMinamalistLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp in pixels; the avatar is four times that, a 64 dp square.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(HORIZONTAL);
        card.setPadding(padding, padding, padding, padding);
        avatarView = new ImageView(context);
        card.addView(avatarView, new LayoutParams(4 * padding, 4 * padding));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextSize(18);
        idView = new TextView(context);
        signatureView = new TextView(context);
        texts.addView(nameView);
        texts.addView(idView);
        texts.addView(signatureView);
        card.addView(texts);
        // Card clicks reach onClick, which recognises them by comparing with cardView.
        card.setOnClickListener(this);
        cardView = card;
        addView(card);
        allowTypeRow = addRow("加我为好友时");
        themeRow = addRow("主题");
        styleRow = addRow("界面风格");
        languageRow = addRow("语言");
        // Inserted between the language and about rows and given no click handling here.
        addView(new com.calviro.im.widget.ServerUrlView(context));
        aboutRow = addRow("关于");
        callRow = addRow("音视频通话");
        // Replaces the listener addRow set, so clicks on the call row never reach onClick.
        callRow.setOnClickListener(new TrtcSwitchClickListener(this));
        logoutButton = new TextView(context);
        logoutButton.setPadding(padding, padding, padding, padding);
        logoutButton.setText("退出登录");
        addView(logoutButton);
        // Clamps the theme into 0..2 before indexing THEME_TITLES, so -1 shows the first title and
        // 5 shows the last.
        themeRow.setContent(THEME_TITLES[Math.max(0, Math.min(2, TUIThemeManager.getInstance().getCurrentTheme()))]);
        // Any uiStyle other than 0 shows the second title.
        styleRow.setContent(STYLE_TITLES[VerificationCodeSender.uiStyle == 0 ? 0 : 1]);
    }

    private LineControllerViewNew addRow(String title) {
        LineControllerViewNew row = new LineControllerViewNew(getContext());
        row.setTitle(title);
        row.setCanNav(true);
        row.setOnClickListener(this);
        addView(row);
        return row;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so updates arrive only while the page is
        // shown; each re-attach also reloads the info.
        V2TIMManager.getInstance().addIMSDKListener(selfInfoListener);
        loadUserInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        V2TIMManager.getInstance().removeIMSDKListener(selfInfoListener);
    }

    public void loadUserInfo() {
        String loginUser = V2TIMManager.getInstance().getLoginUser();
        // With no logged-in user, nothing is requested and the card keeps its current text.
        if (TextUtils.isEmpty(loginUser)) return;
        V2TIMManager.getInstance().getUsersInfo(new ArrayList<>(Arrays.asList(loginUser)), new TaskCallback(this, 10));
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        if (view == cardView) {
            context.startActivity(new Intent(context, SelfDetailMinamalistActivity.class));
        } else if (view == allowTypeRow) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "加我为好友时");
            bundle.putStringArrayList("list", new ArrayList<>(Arrays.asList(ALLOW_TYPE_TITLES)));
            bundle.putInt("default_select_item_index", allowTypeIndex);
            // Preselects the current rule through allowTypeIndex.
            SelectionMinimalistActivity.startListSelection(context, bundle, new AllowTypeSelectListener(this));
        } else if (view == themeRow) {
            ThemeSelectActivity.start(context, new android.support.v4.media.c_2(this, 0));
        } else if (view == styleRow) {
            StyleSelectActivity.start(context, new TaskCallback(this, -1));
        } else if (view == languageRow) {
            context.startActivity(new Intent(context, LanguageSelectActivity.class));
        } else if (view == aboutRow) {
            context.startActivity(new Intent(context, AboutIMActivity.class));
        }
    }

    public static void populateUserInfo(ProfileMinamalistLayout layout, V2TIMUserFullInfo info) {
        // A null result leaves the card unchanged.
        if (info == null) return;
        GlideEngine.loadUserIcon(layout.avatarView, info.getFaceUrl());
        // Falls back to the user ID when the nickname is empty.
        layout.nameView.setText(TextUtils.isEmpty(info.getNickName()) ? info.getUserID() : info.getNickName());
        layout.idView.setText("ID：" + info.getUserID());
        layout.signatureView.setText(TextUtils.isEmpty(info.getSelfSignature()) ? "暂无个性签名" : info.getSelfSignature());
        // An allow type missing from the list gives -1, clamped to 0 so the first title shows
        // instead of an index error.
        int index = layout.allowTypeList.indexOf(info.getAllowType());
        layout.allowTypeIndex = Math.max(index, 0);
        layout.allowTypeRow.setContent(ALLOW_TYPE_TITLES[layout.allowTypeIndex]);
    }

    public static void updateSelfInfo(ProfileMinamalistLayout layout, V2TIMUserFullInfo info) {
        populateUserInfo(layout, info);
    }

    /**
     * The theme screen closed: shows the theme now in use.
     */
    public static void onThemeSelected(ProfileMinamalistLayout layout, Object unused) {
        // Reads the theme anew rather than taking it from the callback, with the same 0..2 clamp
        // as the constructor.
        int theme = TUIThemeManager.getInstance().getCurrentTheme();
        layout.themeRow.setContent(THEME_TITLES[Math.max(0, Math.min(2, theme))]);
    }

    /**
     * A new interface style was picked; it applies from the next start.
     */
    public static void onStyleChanged(ProfileMinamalistLayout layout, int styleIndex) {
        // Same mapping as the constructor: 0 gives the first title, anything else the second.
        layout.styleRow.setContent(STYLE_TITLES[styleIndex == 0 ? 0 : 1]);
    }
}
