/*
 * Builds a record detail page from the kind and id extras that open sets. An empty id shows a
 * not-found banner, and kind 4 is handed to WalletRedPacketActivity and this page finishes. Any
 * other kind gets a refresh icon and a loadDetail request. loadDetail numbers each request through
 * refreshId and passes this activity and that number to the response handler.
 */
package com.calviro.im.wallet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.network.WalletManager;

import app.trade.JsonHelper;
import app.trade.TimeFormat;

import app.wallet.handlers.WalletDetailClickListener;
import app.wallet.handlers.ActivityRefreshListener;

import app.notice.WalletResponseHandler;

import app.trade.RecordLabels;

/**
 * Detail page of a wallet record; {@link #open} starts it from any context.
 */
public class WalletDetailActivity extends WalletBaseActivity {

    public static final int DEFAULT_KIND = 0;

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added only in that case.
     */
    public static void open(int kind, String id, Context context) {
        Intent intent = new Intent(context, WalletDetailActivity.class)
            .putExtra("kind", kind)
            .putExtra("id", id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String recordId;
    public JsonObject detail;
    public int kind;
    public int refreshId;
    public boolean loaded;

    @Override
    public final String getTitleText() {
        // Kind 0 gets the generic bill-detail title; other kinds reuse the RecordLabels title with
        // 记录 replaced by 详情.
        int legs = getIntent().getIntExtra("kind", DEFAULT_KIND);
        if (legs == 0) {
            return "账单详情";
        }
        return RecordLabels.titleFor(legs).replace("记录", "详情");
    }

    @Override
    public final void buildContent() {
        kind = getIntent().getIntExtra("kind", DEFAULT_KIND);
        recordId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(recordId)) {
            addSection(ViewUtils.createNoticeBanner(3, "未找到记录", this));
            return;
        }
        if (kind == 4) {
            startActivity(new Intent(this, WalletRedPacketActivity.class)
                .putExtra("redPacketId", recordId));
            finish();
            return;
        }
        setRightIconAction(R.drawable.ic_wallet_nav_refresh, "刷新", new WalletDetailClickListener(this, 0));
        loadDetail();
    }

    public final void loadDetail() {
        // Each call increments refreshId and shows the refresh spinner; kind and id are copied to
        // locals before being handed to the request.
        int requestId = ++refreshId;
        int k = kind;
        String id = recordId;
        refreshLayout.setRefreshing(true);
        WalletManager.getInstance().request(new WalletResponseHandler(k, 3, id), new ActivityRefreshListener(this), new WalletResponseHandler(this, requestId, 4));
    }

    /**
     * Returns an empty string when TimeFormat.parseIsoTime yields a negative value. Otherwise it
     * formats as yyyy-MM-dd HH:mm:ss with Locale.US in the device time zone.
     */
    public static String formatTime(JsonObject obj, String key) {
        String iso = JsonHelper.getString(obj, key);
        long ms = TimeFormat.parseIsoTime(iso);
        if (ms < 0) return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }
}
