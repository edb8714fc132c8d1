/*
 * Bottom bar for an official-account chat. It shows either up to three action buttons built from
 * the account's custom data or, for the account owner, an input row with a notice button. setData
 * compares the owner ID with the logged-in user, reads the "buttons" array with fastjson,
 * serialises it and parses it again as an org.json array for renderButtons. Each button gets a
 * TypedClickListener with dispatch type 0 that calls back into onDynamicButtonClick, which opens a
 * link, opens a one-to-one chat or forwards the click to the registered OnActionClickListener.
 * setData must run before the notice button is tapped, since that handler reads
 * officialAccountInfo.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.tencent.imsdk.v2.V2TIMOfficialAccountInfo;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialAccountCustomBottomView extends LinearLayout {

    private LinearLayout llButtonContainer;
    private LinearLayout llInput;
    protected TextView mSendNotice;
    private ChatPresenter presenter;
    /**
     * True when the logged-in user owns the account; decides which of the two rows is visible.
     */
    private boolean isOwner = false;
    /**
     * Gets every click whose type is neither 1 nor 2, and types 1 and 2 when their value is empty.
     */
    private OnActionClickListener mListener;
    private V2TIMOfficialAccountInfo officialAccountInfo;

    /**
     * type and value come straight from a button's JSON entry.
     */
    public interface OnActionClickListener {
        void onActionClick(int type, String value);
    }

    public OfficialAccountCustomBottomView(Context context) {
        this(context, null);
    }

    public OfficialAccountCustomBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfficialAccountCustomBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.cunstom_official_account_bottom_view, this);
        llButtonContainer = findViewById(R.id.ll_button_container);
        llInput = findViewById(R.id.llInput);
        mSendNotice = findViewById(R.id.send_notice);
        // Passes the account ID under "officialAccountUserId" to the activity registered as
        // "OfficialAccountSendNoticeActivity"; it reads officialAccountInfo, so setData must have
        // run.
        mSendNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle param=new Bundle();
                param.putString("officialAccountUserId", officialAccountInfo.getOfficialAccountID());
                TUICore.startActivity("OfficialAccountSendNoticeActivity",param);
            }
        });
    }
    
    /**
     * Treats the input as shown when the decor height minus the visible frame's bottom is at least
     * the navigation bar height; 2000 - 1200 = 800 against a 100 px bar gives true.
     */
    private boolean isSoftInputShown() {
        // The context is cast to Activity, so this view must be created with an Activity context.
        View decorView = ((Activity) getContext()).getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int heightDiff = decorView.getHeight() - rect.bottom;
        return heightDiff - getNavigateBarHeight() >= 0;
    }
    
    /**
     * Takes the real display height minus the usable height, or 0 when the real one is not larger;
     * 2400 real and 2280 usable give 120.
     */
    private int getNavigateBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int heightWithDisplayDecor = metrics.heightPixels;
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int heightWithoutDisplayDecor = metrics.heightPixels;
        if (heightWithoutDisplayDecor > heightWithDisplayDecor) {
            return heightWithoutDisplayDecor - heightWithDisplayDecor;
        }
        return 0;
    }

    public void showSoftInput() {

    }

    /**
     * Type 1 with a value opens a link, type 2 with a value opens a one-to-one chat; any other
     * type, or an empty value, goes to mListener if one is set.
     */
    void onDynamicButtonClick(int type, String value, View v) {
        if (type == 1 && !TextUtils.isEmpty(value)) { // 链接
            openBrowser(value);
        } else if (type == 2 && !TextUtils.isEmpty(value)) { // 单聊
            openChat(value);
        } else {
            if (mListener != null) {
                mListener.onActionClick(type, value);
            }
        }
    }

    private void openBrowser(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system choose an app for the URI; if none can handle it,
            // startActivity throws, and the exception is caught and shown as a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "无法打开链接，请检查浏览器设置", Toast.LENGTH_SHORT).show();
        }
    }

    private void openChat(String chatId) {
        if (TextUtils.isEmpty(chatId)) return;
        Bundle param = new Bundle();
        param.putString("chatId", chatId);
        param.putInt("chatType", 1);
        TUICore.startActivity("TUIC2CChatActivity", param);
    }

    private TextView createDynamicButton(String text, int type, String value) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(14);
        textView.setBackgroundResource(R.drawable.bg_custom_btn);
        // This resolves to the TypedClickListener constructor taking a KeyEvent.Callback, so the
        // button type becomes its code, the value its extra and 0 its dispatch type, which routes
        // back to onDynamicButtonClick.
        textView.setOnClickListener(new TypedClickListener(this, type, value, 0));
        return textView;
    }

    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void renderButtons(JSONArray arr) {
        // Clears earlier buttons so repeated setData calls do not stack them.
        llButtonContainer.removeAllViews();
        // Only the first three entries are rendered; an empty array leaves the row empty.
        int maxButtons = Math.min(arr.length(), 3);
        for (int i = 0; i < maxButtons; i++) {
            try {
                // optString and optInt give "" and 0 for missing keys, so an entry without them
                // still yields a button whose clicks go to the listener.
                JSONObject obj = arr.getJSONObject(i);
                String text = obj.optString("text");
                int type = obj.optInt("type");
                String value = obj.optString("value");
                TextView textView = createDynamicButton(text, type, value);

                // Width 0 with weight 1 splits the row evenly; each button after the first gets a
                // 10dp start margin as a gap.
                LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                if (i > 0) {
                    lp.setMarginStart(dp2px(10));
                }   
                llButtonContainer.addView(textView, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setData(ChatPresenter presenter,V2TIMOfficialAccountInfo info) {
        this.presenter = presenter;
        this.officialAccountInfo = info;
        // Ownership is plain string equality between the account's owner ID and the logged-in user
        // ID.
        isOwner = info.getOwnerUserID().equals(TUILogin.getUserId());
        com.alibaba.fastjson.JSONObject customData = JSON.parseObject(info.getCustomData());
        // A null custom object or a missing "buttons" key leaves customJson null.
        com.alibaba.fastjson.JSONArray buttonsArr = customData == null ? null : customData.getJSONArray("buttons");
        String customJson = buttonsArr == null ? null : buttonsArr.toJSONString();
        // With no custom data or no buttons array, it clears the buttons, applies visibility
        // and returns here.
        if (TextUtils.isEmpty(customJson)) {
            llButtonContainer.removeAllViews();
            llButtonContainer.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            llInput.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            return;
        }
        
        try {
            // org.json parses the fastjson output because renderButtons takes org.json types; a
            // parse failure is only logged, and visibility is still applied below.
            JSONArray arr = new JSONArray(customJson);
            renderButtons(arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Owners see the input row and no buttons; everyone else sees the buttons and no input
        // row.
        llButtonContainer.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        llInput.setVisibility(isOwner ? View.VISIBLE : View.GONE);
    }
    
    private void sendNotice(){
        
    }

    /**
     * Only one listener is kept; passing null stops forwarding, since onDynamicButtonClick checks
     * for null.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }
}
