/*
 * Handles two kinds of reply for the trade-orders screen. Kind 0 receives a receiving QR bitmap
 * and shows it in a bottom sheet, and any other kind receives an order page and merges it into the
 * list. requestId is matched against dismissCount or listSeq, so only the latest request acts.
 * receiverName labels the QR and its hint, and the list branch passes it as the third canLoadMore
 * argument.
 */
package app.wallet.handlers;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class WalletTradeOrdersCallback implements ResultCallback {
    public final int kind;
    public final WalletTradeOrdersActivity activity;
    public final int requestId;
    public final String receiverName;

    public WalletTradeOrdersCallback(WalletTradeOrdersActivity activity, int requestId, String receiverName, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
        this.receiverName = receiverName;
    }

    @Override
    public final void onResult2(Object result, ApiException error) {
        switch (this.kind) {
            case 0: {
                Bitmap qrBitmap = (Bitmap) result;
                WalletTradeOrdersActivity activity = this.activity;
                // The QR is shown only for the latest request while the screen is resumed; any
                // earlier reply is ignored.
                if (this.requestId == activity.dismissCount && activity.resumed) {
                    // The sheet needs a bitmap, a current order, and an order still payable for
                    // the remaining time. Anything else closes the current sheet.
                    if (qrBitmap == null || activity.order == null || !OrderFormatter.isPayable(activity.order, activity.getRemainingMillis())) {
                        activity.dismissSheet();
                        // Code 4 ends silently. A not-found error shows a toast and refreshes the
                        // data, and a missing bitmap shows the error text, or the fallback message
                        // when there is none. A bitmap for an order that is no longer payable
                        // closes the sheet with no message.
                        if (error != null && error.code == 4) {
                            return;
                        }

                        String msg = "收款码暂不可用";
                        if (error != null && error.isNotFound()) {
                            ToastUtil.toastShortMessage("收款码暂不可用");
                            activity.refreshData();
                        } else if (qrBitmap == null) {
                            String text = error == null ? null : OrderFormatter.describeError(error);
                            if (text == null || text.isEmpty()) {
                                msg = "收款码暂不可用";
                            } else {
                                msg = text;
                            }
                            ToastUtil.toastShortMessage(msg);
                        }
                    } else {
                        // Any open sheet is closed first and then replaced by the new one.
                        activity.dismissSheet();
                        BottomSheetDialog sheet = new BottomSheetDialog(activity);
                        if (sheet.getWindow() != null) {
                            sheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);  //禁止截屏
                        }

                        LinearLayout content = ViewUtils.createVerticalLayout(activity);
                        content.setGravity(Gravity.CENTER_HORIZONTAL);
                        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.wallet_page));
                        content.setPadding(0, ViewUtils.dpToPx(activity, 40.0F), 0, ViewUtils.dpToPx(activity, 24.0F));
                        // The content is at least half the screen height, with a 220 dp QR on a
                        // white rounded background (color -1) with 8 dp corners.
                        content.setMinimumHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
                        ImageView qrView = new ImageView(activity);
                        qrView.setImageBitmap(qrBitmap);
                        qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        qrView.setBackground(ViewUtils.createRoundedBackground(-1, ViewUtils.dpToPx(activity, 8.0F)));
                        qrView.setClipToOutline(true);
                        qrView.setContentDescription(this.receiverName.concat("收款码"));
                        content.addView(qrView, new LinearLayout.LayoutParams(ViewUtils.dpToPx(activity, 220.0F), ViewUtils.dpToPx(activity, 220.0F)));
                        TextView hint = ViewUtils.createTextView(activity, "到" + this.receiverName + "扫码付款", 13.0F, R.color.wallet_muted);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = ViewUtils.dpToPx(activity, 12.0F);
                        content.addView(hint, params);
                        sheet.setContentView(content);
                        sheet.setOnShowListener(new BottomSheetShowListener(sheet, 2, activity));
                        // Dismiss listener kind 4 clears activity.bottomSheet only while it still
                        // points at this sheet, so a late dismiss of an earlier sheet leaves this
                        // one set.
                        sheet.setOnDismissListener(new WalletDismissListener(activity, 4));
                        activity.bottomSheet = sheet;
                        sheet.show();
                    }
                }
                return;
            }

            default: {
                JsonObject response = (JsonObject) result;
                WalletTradeOrdersActivity activity = this.activity;
                // Only the latest list request is applied, and pageEnded is reset for each
                // matching reply.
                if (this.requestId == activity.listSeq) {
                    activity.pageEnded = false;
                    if (response != null) {
                        // Ids of orders already listed are collected so repeated orders are
                        // skipped. The HashSet also holds null, so once one order without an
                        // orderId is listed, later ones are skipped.
                        HashSet<Object> existingIds = new HashSet<>();
                        int size = activity.orders.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject item = (JsonObject) activity.orders.get(i);
                            existingIds.add(JsonHelper.getString(item, "orderId"));
                        }

                        ArrayList<JsonObject> merged = new ArrayList<>(activity.orders);
                        for (JsonObject item : (List<JsonObject>) JsonHelper.getJsonObjectList(response, "items")) {
                            // The merged list stops at 50 orders, and items past that are dropped.
                            // For example, 48 listed orders and 5 new distinct ones keep only the
                            // first 2 new ones.
                            if (merged.size() >= 50) {
                                break;
                            }

                            Object orderId = JsonHelper.getString(item, "orderId");
                            if (existingIds.add(orderId)) {
                                merged.add(item);
                            }
                        }

                        // The list is replaced with a new ArrayList rather than edited in place.
                        activity.orders = merged;
                        String nextCursor = JsonHelper.getString(response, "nextCursor");
                        // The cursor survives only if the canLoadMore check passes on the merged
                        // size; otherwise nextCursor is null.
                        activity.nextCursor = android.support.v4.media.c_2.canLoadMore(activity.orders.size(), nextCursor, this.receiverName) ? nextCursor : null;
                        activity.renderList();
                    } else {
                        // A null response sets loadingMore and shows a toast only when there is an
                        // error.
                        activity.loadingMore = true;
                        if (error != null) {
                            WalletBaseActivity.showToastError(error);
                        }
                    }
                }
            }
        }
    }
}
