/*
 * Shows wallet trade orders in one of two modes, chosen by the "wallet_trade_order_id" extra: with
 * an id it shows one order's detail, and without one it shows a tabbed, paged order list. In
 * detail mode the fetched order is kept as a JsonObject in order. refreshData requests it, and
 * renderOrder rebuilds the sections from that object and from the clock reading returned by
 * getRemainingMillis. The banner, payee details, notices and action buttons are chosen by the
 * order's phase and by whether the viewer is the buyer or the seller. List mode goes through
 * loadOrders and renderList, using tabIndex, orders and the paging fields. Pause, hide and destroy
 * stop countdown posts, close the bottom sheet and hide the payee views, and hiding also removes
 * payee data from the cached order.
 */
package com.calviro.im.wallet.ui;

import app.dispatch.MultiActionClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.c_2;
import android.support.v4.media.g_2;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.TaskRunnable2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.notice.WalletResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import app.network.WalletManager;

import app.trade.ApiException;
import app.trade.DetailItem;
import app.trade.JsonHelper;
import app.trade.OrderAction;
import app.trade.OrderFormatter;
import app.trade.OrderStage;
import app.trade.TimeFormat;

import app.ui.layout.ViewUtils;

import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.OrderCallbacks;
import app.wallet.handlers.OrderRefreshCallback;
import app.wallet.handlers.PayeeQrLoader;
import app.wallet.handlers.PaymentConfirmRequest;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.TaskDispatcher;
import app.wallet.handlers.TradeOrdersClickListener;
import app.wallet.handlers.WalletSecureActivity;
import app.wallet.handlers.WalletViews;

import app.account.AccountTypeResolver;

public final class WalletTradeOrdersActivity extends WalletSecureActivity {
  public static final int defaultTab = 0;

  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final ArrayList<View> actionViews = new ArrayList<>();
  /**
   * Posted on mainHandler. renderOrder, onPause and onDestroy remove its pending posts, and
   * renderOrder runs it once at the end of each rebuild.
   */
  public final TaskRunnable2 countdownTask = new TaskRunnable2(this, 6);

  public JsonObject order;
  public String orderId;
  /**
   * Paired with remainingMillis to form a clock reading: getRemainingMillis adds the realtime
   * elapsed since this mark to remainingMillis.
   */
  public long countdownStartElapsed;
  public long remainingMillis;
  /**
   * Phase code from OrderFormatter.getOrderPhase, saved by the latest renderOrder call.
   */
  public int orderStatusMethod;
  public TextView countdownView;
  public BottomSheetDialog bottomSheet;
  /**
   * Incremented on every dismissSheet call, whether or not a sheet was open.
   */
  public int dismissCount;
  public boolean paused;
  public RequestController payTask;
  /**
   * Incremented for each list request, and the new value is passed to the response handler
   * together with that request.
   */
  public int listSeq;
  public long lastLoadMillis;
  public boolean loaded;
  public ApiException loadError;
  public int tabIndex;
  public ArrayList<JsonObject> orders = new ArrayList<>();
  /**
   * A non-null value makes renderList add the "load more" hint under the rows.
   */
  public String nextCursor;
  public boolean pageEnded;
  public boolean loadingMore;
  /**
   * Incremented for each detail refresh and also in onPause. A request started before a pause
   * therefore carries a value that no longer equals refreshSeq.
   */
  public int refreshSeq;
  public long lastUpdateMillis;
  public int retryCount;

  /**
   * A null orderId leaves the extra null, so the screen opens in list mode. Android requires
   * FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not an Activity.
   */
  public static void start(Context context, String orderId) {
    Intent intent = new Intent(context, WalletTradeOrdersActivity.class);
    intent.putExtra("wallet_trade_order_id", orderId);
    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Refuses once the clock reading has reached paymentDeadlineAt, showing a toast and refreshing
   * instead. With no reading (remainingMillis <= 0), getRemainingMillis returns Long.MAX_VALUE,
   * which is at or past any deadline, so this refusal path is taken until a reading exists.
   * Otherwise the order version and the event description go to startReadOnlyTradeOrders together
   * with the confirmation request and a payee QR loader.
   */
  public final void confirmPayment(String source, String orderId) {
    if (getRemainingMillis() >= TimeFormat.parseIsoTime(WalletSecureActivity.stringOrEmpty(order, "paymentDeadlineAt"))) {
      ToastUtil.toastShortMessage("付款时限已到，请刷新订单");
      refreshData();
      return;
    }
    long version = WalletSecureActivity.versionOf(order);
    String intro = OrderFormatter.describeEvent(order, orderId);
    startReadOnlyTradeOrders(
      new PaymentConfirmRequest(this, source, version),
      new PayeeQrLoader(this, intro, 1)
    );
  }

  /**
   * The field is cleared before dismissing, so a dismiss callback that calls back in finds no
   * sheet. When nothing is shown, the call only increments dismissCount.
   */
  public final void dismissSheet() {
    dismissCount++;
    BottomSheetDialog sheet = bottomSheet;
    bottomSheet = null;
    if (sheet != null && sheet.isShowing()) sheet.dismiss();
  }

  /**
   * Hides and then forgets the views that renderOrder registered (the payee section and the QR
   * button), so each render starts with an empty list.
   */
  public final void clearActionViews() {
    for (View view : actionViews) view.setVisibility(View.GONE);
    actionViews.clear();
  }

  /**
   * Example: remainingMillis 1,000,000, countdownStartElapsed 5,000 and elapsedRealtime 8,000 give
   * 1,003,000. The result is compared with parsed order time fields such as paymentDeadlineAt and
   * buyerAppealAvailableAt, so it is used on the same scale as those values.
   */
  public final long getRemainingMillis() {
    if (remainingMillis <= 0) return Long.MAX_VALUE;
    return SystemClock.elapsedRealtime() - countdownStartElapsed + remainingMillis;
  }

  /**
   * Each call first removes pending countdown posts, hides the tracked action views and clears the
   * content, so repeated renders do not stack sections.
   */
  public final void renderOrder() {
    mainHandler.removeCallbacks(countdownTask);
    clearActionViews();
    clearContent();
    countdownView = null;
    long remaining = getRemainingMillis();
    // Once the order is not payable at the current reading, any open bottom sheet is closed.
    if (!OrderFormatter.isPayable(order, remaining)) dismissSheet();
    final int method = OrderFormatter.getOrderPhase(order, remaining);
    orderStatusMethod = method;
    // Drop the full payee account details for buyers in these phases.
    if (OrderFormatter.isBuyer(order) && (method == 2 || method == 3)) {
      // The removal changes the cached order, so from then on the payee section below can only
      // show the masked account and the bank name.
      JsonObject payee = JsonHelper.getJsonObject(order, "payee");
      if (payee != null) {
        payee.remove("holderName");
        payee.remove("accountNumber");
        payee.remove("branchName");
      }
      order.remove("payeeQrPath");
    }
    setTitleText(!OrderFormatter.hasTradeRole(order) ? "订单" : OrderFormatter.isBuyer(order) ? "购买订单" : "出售订单");

    // An order without a trade role gets a four-row summary and returns early, which also skips
    // the countdown run at the end of this method.
    if (!OrderFormatter.hasTradeRole(order)) {
      ArrayList<View> legacyRows = new ArrayList<>();
      legacyRows.add(ViewUtils.createAmountHeader(this, "¥" + OrderFormatter.getDisplayAmount(order),
          "订单金额"));
      legacyRows.add(ViewUtils.createKeyValueRow(this, "数量",
          c_2.formatAmount(WalletSecureActivity.stringOrEmpty(order, "amount")) + " C", 0, false));
      legacyRows.add(ViewUtils.createKeyValueRow(this, "状态", c_2.orderStatusLabel(order), 0, false));
      legacyRows.add(WalletViews.createCopyRow(this, "订单号", WalletSecureActivity.stringOrEmpty(order, "orderId")));
      addSection(ViewUtils.createDividedList(this, 16, legacyRows));
      return;
    }

    final boolean buyer = OrderFormatter.isBuyer(order);
    TimeZone zone = TimeZone.getDefault();
    String methodType = WalletSecureActivity.stringOrEmpty(order, "methodType");
    boolean buyerSide = OrderFormatter.isBuyer(order);
    String initiationCutoff = OrderFormatter.formatClockTime(
        OrderFormatter.parseTimeField(order, "paymentInitiationCutoffAt"), zone);
    String paymentDeadline = OrderFormatter.formatClockTime(
        OrderFormatter.parseTimeField(order, "paymentDeadlineAt"), zone);
    // The switch is keyed on AccountTypeResolver.ordinalOf(method), not on method itself, so its
    // case numbers need not match the method values tested later. Only cases 0 and 1 pass true as
    // the last OrderStage argument.
    int stageIndex = AccountTypeResolver.ordinalOf(method);
    String waitingForBuyer = "等待买家付款";
    OrderStage stage;
    switch (stageIndex) {
      case 0 -> {
        String title = buyerSide ? "待付款" : waitingForBuyer;
        String desc = buyerSide
            ? g_2.n("请在 ", initiationCutoff, " 前完成转账\n", paymentDeadline,
                " 前点击我已付款")
            : g_2.n("买家需在 ", initiationCutoff, " 前完成转账，", paymentDeadline,
                " 前未点击我已付款，订单自动取消");
        stage = new OrderStage(1, title, 1, desc, true);
      }
      case 1 -> {
        String title = buyerSide ? "停止转账" : waitingForBuyer;
        String desc = buyerSide
            ? g_2.k(paymentDeadline, " 前点击我已付款")
            : g_2.k(paymentDeadline, " 前买家未点击我已付款，订单自动取消");
        stage = new OrderStage(1, title, 1, desc, true);
      }
      case 2 -> stage = new OrderStage(1, "正在确认订单状态", 1,
          "付款时间已到，正在向服务器确认订单状态", false);
      case 3 -> {
        if (buyerSide) {
          long appealAt = OrderFormatter.parseTimeField(order, "buyerAppealAvailableAt");
          // The appeal time is shown only while appealAt is set and the reading is still before
          // it. For example, appealAt 2,000 with reading 1,500 shows the time, while reading 2,500
          // shows only the first line.
          String desc = OrderFormatter.isSet(appealAt) && remaining < appealAt
              ? "卖家确认收款后 C 自动到账\n" + OrderFormatter.formatClockTime(appealAt, zone) + " 后可申诉"
              : "卖家确认收款后 C 自动到账";
          stage = new OrderStage(1, "等待卖家放币", 2, desc, false);
        } else {
          String desc = "请登录收款账户，确认收到 ¥" + OrderFormatter.getDisplayAmount(order) + " 后再放币";
          stage = new OrderStage(2, "买家已付款", 1, desc, false);
        }
      }
      case 4 -> stage = new OrderStage(2, "申诉中", 1,
          "客服会通过系统通知联系买卖双方，期间 C 由平台冻结。", false);
      // Any other stage is treated as finished. Status "COMPLETED" gives the completed text, and
      // any other status is shown as cancelled. The cancel text comes from cancelReason, where
      // null is read as empty and unknown codes get the generic text.
      default -> {
        if ("COMPLETED".equals(JsonHelper.getString(order, "status"))) {
          String amount = JsonHelper.getString(order, "amount");
          String amountText = c_2.formatAmount(amount == null ? "" : amount);
          String desc = buyerSide ? g_2.k(amountText, " C 已到账") : g_2.C("已放币 ", amountText, " C");
          stage = new OrderStage(3, "已完成", 3, desc, false);
        } else {
          String reason = JsonHelper.getString(order, "cancelReason");
          if (reason == null) reason = "";
          String desc = reason.equals("PAYMENT_TIMEOUT")
              ? "超时未付款，订单已自动取消"
              : reason.equals("APPEAL_RULED")
              ? "客服已处理申诉，订单已取消"
              : "订单已取消";
          stage = new OrderStage(4, "已取消", 4, desc, false);
        }
      }
    }
    // Formatted once here, at the reading taken at the start of this render.
    String countdown = OrderFormatter.formatCountdown(order, method, remaining);

    LinearLayout banner = ViewUtils.createHorizontalLayout(this);
    banner.setGravity(Gravity.CENTER_VERTICAL);
    // For ordinals outside 1 to 3, the icon falls back to the clock and the tint to the warning
    // colour.
    int imageRes = switch (AccountTypeResolver.ordinalOf(stage.stage)) {
      case 1 -> R.drawable.ic_wallet_order_warn;
      case 2 -> R.drawable.ic_wallet_order_check;
      case 3 -> R.drawable.ic_wallet_order_cross;
      default -> R.drawable.ic_wallet_g_clock;
    };
    int tint = switch (AccountTypeResolver.ordinalOf(stage.tone)) {
      case 1 -> ContextCompat.getColor(this, R.color.wallet_accent);
      case 2 -> ContextCompat.getColor(this, R.color.wallet_good);
      case 3 -> ContextCompat.getColor(this, R.color.wallet_muted);
      default -> ContextCompat.getColor(this, R.color.wallet_warn);
    };
    banner.addView(ViewUtils.createCircleIcon(this, imageRes, tint, 40));
    ViewGroup textContainer = ViewUtils.createVerticalLayout(this);
    LinearLayout titleRow = ViewUtils.createHorizontalLayout(this);
    titleRow.setGravity(Gravity.BOTTOM);
    titleRow.setBaselineAligned(true);
    TextView titleText = ViewUtils.createTextView(this, stage.title, 20,
      R.color.wallet_text);
    WalletViews.applyTypeface(titleText);
    titleRow.addView(titleText);
    if (stage.countdown) {
      TextView countdownText = ViewUtils.createTextView(this, countdown, 20, R.color.wallet_warn);
      countdownText.setFontFeatureSettings("tnum");
      WalletViews.applyTypeface(countdownText);
      // Looked up by tag below to update the remaining time.
      countdownText.setTag("countdown");
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      params.leftMargin = ViewUtils.dpToPx(this, 8);
      titleRow.addView(countdownText, params);
    }
    textContainer.addView(titleRow, ViewUtils.matchWidthParams());
    TextView descText = ViewUtils.createTextView(this, stage.description, 14,
        R.color.wallet_subtext);
    descText.setLineSpacing(ViewUtils.dpToPx(this, 2), 1);
    LinearLayout.LayoutParams descParams = ViewUtils.matchWidthParams();
    descParams.topMargin = ViewUtils.dpToPx(this, 4);
    textContainer.addView(descText, descParams);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    textParams.leftMargin = ViewUtils.dpToPx(this, 12);
    banner.addView(textContainer, textParams);
    // findViewWithTag returns null when the stage added no countdown text, so countdownView stays
    // null in that case.
    countdownView = (TextView) banner.findViewWithTag("countdown");
    addSection(banner);

    ArrayList<View> rows = new ArrayList<>();
    rows.add(ViewUtils.createAmountHeader(this, "¥" + OrderFormatter.getDisplayAmount(order),
        OrderFormatter.isBuyer(order) ? "应付金额" : "应收金额"));
    ArrayList<DetailItem> orderItems = new ArrayList<>();
    String amount = JsonHelper.getString(order, "amount");
    // The unit price is fixed text, not read from the order.
    orderItems.add(new DetailItem(1, "数量", c_2.formatAmount(amount == null ? "" : amount) + " C"));
    orderItems.add(new DetailItem(1, "单价", "¥1.00 / C"));
    String orderNumber = JsonHelper.getString(order, "orderId");
    orderItems.add(new DetailItem(2, "订单号", orderNumber == null ? "" : orderNumber));
    long createdAt = OrderFormatter.parseTimeField(order, "createdAt");
    long paidAt = OrderFormatter.parseTimeField(order, "paidAt");
    // Creation and payment times are listed only when OrderFormatter.isSet accepts the parsed
    // value.
    if (OrderFormatter.isSet(createdAt)) {
      orderItems.add(new DetailItem(1, "下单时间", OrderFormatter.formatClockTime(createdAt, zone)));
    }
    if (OrderFormatter.isSet(paidAt)) {
      orderItems.add(new DetailItem(1, "付款时间", OrderFormatter.formatClockTime(paidAt, zone)));
    }
    rows.addAll(WalletViews.buildOrderRows(this, orderItems, methodType));
    LinearLayout counterpartyRow = ViewUtils.createHorizontalLayout(this);
    int counterpartyPadding = ViewUtils.dpToPx(this, 16);
    counterpartyRow.setPadding(counterpartyPadding,
      ViewUtils.dpToPx(this, 10),
      counterpartyPadding,
      ViewUtils.dpToPx(this, 10));
    TextView counterpartyLabel = ViewUtils.createTextView(this,
        "交易对方",
        16,
        R.color.wallet_subtext);
    counterpartyRow.addView(counterpartyLabel,
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
    View spacer = new View(this);
    counterpartyRow.addView(spacer,
      new LinearLayout.LayoutParams(0,
          1,
          1.0f));
    // The mark and label name the other side: a buyer sees the seller mark with "商户", and a seller
    // sees the buyer mark with "买家". The colours are opaque ARGB values, orange for buyer viewers
    // and green for seller viewers.
    String avatarText = buyer ? "卖" : "买";
    TextView avatarView = ViewUtils.createTextView(this, avatarText, 11, android.R.color.white);
    WalletViews.applyTypeface(avatarView);
    avatarView.setGravity(Gravity.CENTER);
    GradientDrawable avatarBackground = new GradientDrawable();
    avatarBackground.setShape(GradientDrawable.OVAL);
    avatarBackground.setColor(buyer ? 0xFFFF9500 : 0xFF34C759);
    avatarView.setBackground(avatarBackground);
    // Hidden from accessibility because the row's content description already names the role.
    avatarView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    int avatarSize = ViewUtils.dpToPx(this, 24);
    LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize,
        ViewUtils.dpToPx(this, 24));
    counterpartyRow.addView(avatarView, avatarParams);
    String roleLabel = buyer ? "商户" : "买家";
    TextView roleView = ViewUtils.createTextView(this, roleLabel, 16, R.color.wallet_text);
    roleView.setMaxLines(1);
    LinearLayout.LayoutParams roleParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT,
      LinearLayout.LayoutParams.WRAP_CONTENT);
    roleParams.leftMargin = ViewUtils.dpToPx(this, 8);
    counterpartyRow.addView(roleView, roleParams);
    counterpartyRow.setContentDescription("交易对方，".concat(roleLabel));
    // ArrayList.add(3, …) puts the row after the first three entries, the first being the amount
    // header. It throws IndexOutOfBoundsException if fewer than three rows exist.
    rows.add(3, counterpartyRow);
    addSection(ViewUtils.createDividedList(this, 16, rows));

    // Built only for a buyer whose order has a payee object, in method 1, 2 or 3, or when
    // isPaidWithCode holds.
    if (OrderFormatter.hasTradeRole(order) && OrderFormatter.isBuyer(order)
      && JsonHelper.getJsonObject(order, "payee") != null
      && (method == 1 || method == 2 || method == 3 || OrderFormatter.isPaidWithCode(method, order))) {
      JsonObject payee = JsonHelper.getJsonObject(order, "payee");
      List<DetailItem> payeeItems;
      if (payee == null) {
        payeeItems = Collections.emptyList();
      } else {
        String payMethod = JsonHelper.getString(order, "methodType");
        if (payMethod == null) payMethod = "";
        boolean bankCard = "BANK_CARD".equals(payMethod);
        boolean awaitingPayment = method == 1;
        boolean paidWithCode = OrderFormatter.isPaidWithCode(method, order);
        ArrayList<DetailItem> items = new ArrayList<>();
        payeeItems = items;
        items.add(new DetailItem(3, "收款方式", OrderFormatter.describePaymentMethod(payMethod)));
        String holderName = JsonHelper.getString(payee, "holderName");
        if (holderName == null) holderName = "";
        String accountNumber = JsonHelper.getString(payee, "accountNumber");
        if (accountNumber == null) accountNumber = "";
        String accountMasked = JsonHelper.getString(payee, "accountMasked");
        if (accountMasked == null) accountMasked = "";
        // When the full account number is absent, for example after the phase 2 and 3 stripping,
        // the masked number is used in its place.
        if (accountNumber.isEmpty()) accountNumber = accountMasked;
        // Full holder and account details are shown only while they are needed for paying.
        if (!awaitingPayment && !paidWithCode) {
          if (bankCard && !accountMasked.isEmpty()) {
            items.add(new DetailItem(1, "银行卡号", accountMasked));
          }
        } else {
          // Items get style 2 while awaiting payment (method 1), and style 1 when only
          // paidWithCode holds.
          int style = awaitingPayment ? 2 : 1;
          if (!holderName.isEmpty()) {
            items.add(new DetailItem(style, "收款人", holderName));
          }
          if (bankCard && !accountNumber.isEmpty()) {
            items.add(new DetailItem(style, "银行卡号", accountNumber));
          }
        }
        String bankName = JsonHelper.getString(payee, "bankName");
        if (bankName == null) bankName = "";
        String branchName = JsonHelper.getString(payee, "branchName");
        if (branchName == null) branchName = "";
        // The bank name is listed for any bank card, but the branch only while awaiting payment or
        // paid with code. A BANK_CARD payee in method 2 with bankName and accountMasked set yields
        // method, masked card number and bank rows.
        if (bankCard && !bankName.isEmpty()) {
          items.add(new DetailItem(1, "开户银行", bankName));
        }
        if (bankCard && (awaitingPayment || paidWithCode) && !branchName.isEmpty()) {
          items.add(new DetailItem(1, "开户支行", branchName));
        }
      }
      LinearLayout payeeSection = ViewUtils.createLabeledView(this,
          "卖家收款信息",
          ViewUtils.createDividedList(this, 16,
              WalletViews.buildOrderRows(this, payeeItems, methodType)),
          null);
      addSection(payeeSection);
      // Registered in actionViews so that pause and hide can hide it without a new render.
      actionViews.add(payeeSection);
      // The QR button needs both the phase condition and isPayable at the current reading.
      if ((method == 1 || OrderFormatter.isPaidWithCode(method, order))
          && OrderFormatter.isPayable(order, remaining)) {
        Button qrButton = ViewUtils.createCardButton(this, "收款码",
          new TradeOrdersClickListener(this, 2));
        addSection(qrButton);
        actionViews.add(qrButton);
      }
      String warning = null;
      if (method == 1) warning = "请用本人实名账户付款，付款时不要备注「C」「币」等字样。";
      else if (method == 2) warning = "请勿再转账。如已转账成功，请在倒计时结束前点击‘我已付款’";
      if (warning != null) {
        addSection(ViewUtils.createNoticeBanner(2, warning, this));
      }
    }

    // A seller-only section for method 4 that shows who paid and which account should have
    // received the money.
    if (OrderFormatter.hasTradeRole(order) && !OrderFormatter.isBuyer(order) && method == 4) {
      String payerName = JsonHelper.getString(order, "buyerMaskedRealName");
      if (payerName == null) payerName = "";
      if (payerName.isEmpty()) {
        JsonObject counterpart = JsonHelper.getJsonObject(order, "counterpart");
        payerName = JsonHelper.getString(counterpart, "maskedRealName");
        if (payerName == null) payerName = "";
      }
      // The name falls back from buyerMaskedRealName to counterpart.maskedRealName, and then to a
      // dash.
      if (payerName.isEmpty()) payerName = "—";
      ArrayList<DetailItem> buyerItems = new ArrayList<>();
      buyerItems.add(new DetailItem(1, "付款人实名", payerName));
      String method2 = JsonHelper.getString(order, "methodType");
      if (method2 == null) method2 = "";
      JsonObject sellerPayee = JsonHelper.getJsonObject(order, "payee");
      String methodText;
      if (sellerPayee != null && "BANK_CARD".equals(method2)) {
        String accountText = JsonHelper.getString(sellerPayee, "accountMasked");
        if (accountText == null) accountText = "";
        String bankName = JsonHelper.getString(sellerPayee, "bankName");
        if (bankName == null) bankName = "";
        // Example: bankName "B" with an empty accountMasked gives "B ", trimmed to "B". If both
        // are empty, describePaymentMethod supplies the text.
        if (!bankName.isEmpty()) accountText = (bankName + " " + accountText).trim();
        if (accountText.isEmpty()) accountText = OrderFormatter.describePaymentMethod(method2);
        methodText = accountText;
      } else {
        methodText = OrderFormatter.describePaymentMethod(method2);
      }
      buyerItems.add(new DetailItem(3, "收款方式", methodText));
      String buyerAmount = "¥" + OrderFormatter.getDisplayAmount(order);
      buyerItems.add(new DetailItem(1, "应收金额", buyerAmount));
      LinearLayout buyerSection = ViewUtils.createLabeledView(this, "买家付款信息",
          ViewUtils.createDividedList(this, 16,
              WalletViews.buildOrderRows(this, buyerItems, methodType)),
          null);
      addSection(buyerSection);
      addSection(ViewUtils.createNoticeBanner(3, "请以收款账户的实际到账为准，不要相信截图或聊天里的付款凭证。付款人实名和上面不一致时，不要放币。放币后无法撤回。", this));
    }

    ArrayList<View> contextRows = new ArrayList<>();
    // The appeal row needs method 5 and a non-empty appealId, while the after-sale row needs only
    // a non-empty paymentDisputeId.
    if (method == 5 && !WalletSecureActivity.stringOrEmpty(order, "appealId").isEmpty()) {
      contextRows.add(WalletViews.createSelectableRow(this, "申诉案件", "申诉中",
          ContextCompat.getColor(this, R.color.wallet_warn),
          new TradeOrdersClickListener(this, 3)));
    }
    if (!WalletSecureActivity.stringOrEmpty(order, "paymentDisputeId").isEmpty()) {
      contextRows.add(WalletViews.createSelectableRow(this, "查看售后进度", null, 0,
        new TradeOrdersClickListener(this, 4)));
    }
    if (!contextRows.isEmpty()) {
      addSection(ViewUtils.createDividedList(this, 16, contextRows));
    }

    ArrayList<View> actionRows = new ArrayList<>();
    ArrayList<OrderAction> actions = new ArrayList<>();
    // Actions follow the order of the server's availableActions array and are skipped entirely in
    // method 3. Non-primitive entries and unknown codes are dropped, and a repeated code produces
    // a repeated button.
    if (method != 3 && OrderFormatter.hasTradeRole(order) && order != null && order.has("availableActions")
        && order.get("availableActions").isJsonArray()) {
      for (JsonElement element : order.getAsJsonArray("availableActions")) {
        OrderAction action = null;
        if (element.isJsonPrimitive()) {
          String code = element.getAsString();
          switch (code) {
            case "ADD_EVIDENCE" -> action = new OrderAction(code, "补充证据", true);
            case "OPEN_PAYMENT_DISPUTE" -> action = new OrderAction(code, "我已转账，申请核实", true);
            case "VIEW_APPEAL" -> action = new OrderAction(code, "查看申诉", false);
            case "WITHDRAW_APPEAL" -> action = new OrderAction(code, "撤销申诉", false);
            case "RELEASE" -> action = new OrderAction(code, "确认收款并放币", true);
            case "MARK_PAID" -> action = new OrderAction(code, "我已付款", true);
            case "APPEAL" -> action = new OrderAction(code, "申诉", false);
            case "CANCEL" -> action = new OrderAction(code, "取消订单", false);
            default -> action = null;
          }
        }
        if (action != null) actions.add(action);
      }
    }
    for (OrderAction action : actions) {
      // The action's flag decides between a primary button and a card button. Each listener gets
      // the action together with code 21.
      MultiActionClickListener listener = new MultiActionClickListener(this, action, 21);
      if (action.primary) {
        actionRows.add(ViewUtils.createPrimaryButton(this, action.label, listener));
      } else {
        actionRows.add(ViewUtils.createCardButton(this, action.label, listener));
      }
    }
    if (!actionRows.isEmpty()) {
      addSection(WalletViews.createColumn(this, actionRows));
    }
    getRemainingMillis();
    // Runs the countdown task once right away, after countdownView points at the new views.
    countdownTask.run();
  }

  /**
   * Requests the first page for the current tab after resetting the paging flags, and pairs the
   * request with the incremented listSeq.
   */
  public final void loadOrders() {
    int requestId = ++listSeq;
    pageEnded = false;
    loadingMore = false;
    List<String> statuses = c_2.statusesForTab(tabIndex);
    WalletManager.getInstance().request(
        new TaskDispatcher(statuses, 0), new ActivityRefreshListener(this),
         new WalletResponseHandler(this, requestId, 12));
  }

  /**
   * Draws the tab bar, then one of four states: an error with a retry button, a spinner, an empty
   * message, or the rows. With loaded false and loadError null the spinner is shown, which is the
   * state when onLoadData first calls this.
   */
  public final void renderList() {
    clearContent();
    String[] tabTitles = {
      "全部",
      "进行中",
      "已完成",
      "已取消"
    };
    addSectionWithMargin(WalletViews.createTabBar(this, tabTitles, tabIndex,
        new OrderCallbacks(this)), 6);
    if (!loaded) {
      if (loadError != null) {
        String message = OrderFormatter.describeError(loadError);
        if (message == null || message.isEmpty()) message = "加载失败";
        Button retryButton = ViewUtils.createCardButton(this, "重试",
          new TradeOrdersClickListener(this, 0));
        addSectionWithMargin(WalletViews.buildEmptyView(this, message, retryButton), 14);
      } else {
        addSectionWithMargin(WalletViews.createLoadingView(this), 14);
      }
      return;
    }
    if (orders.isEmpty()) {
      addSectionWithMargin(WalletViews.buildEmptyView(this, "这里还没有订单", null), 14);
      return;
    }
    ArrayList<View> rows = new ArrayList<>();
    for (JsonObject order2 : orders) {
      rows.add(WalletViews.createOrderRow(this, order2, new MultiActionClickListener(this, order2, 20)));
    }
    addSectionWithMargin(ViewUtils.createDividedList(this, 58, rows), 14);
    // The hint appears only while another page exists.
    if (nextCursor != null) {
      TextView moreText = ViewUtils.createTextView(this,
        "上滑加载更多",
          13,
        R.color.wallet_muted);
      moreText.setGravity(Gravity.CENTER);
      addSectionWithMargin(moreText, 14);
    }
  }

  /**
   * Opens the payment-dispute case when paymentCase is true, and the appeal otherwise. An empty
   * case id refreshes the order instead of opening a case.
   */
  public final void openCase(boolean paymentCase) {
    String key = paymentCase ? "paymentDisputeId" : "appealId";
    String caseId = WalletSecureActivity.stringOrEmpty(order, key);
    if (caseId.isEmpty()) {
      refreshData();
      return;
    }
    WalletTradeCaseActivity.start(this, orderId, WalletSecureActivity.versionOf(order),
      paymentCase, caseId);
  }

  @Override
  public final void onHide() {
    clearActionViews();
    dismissSheet();
    // With payee removed, a render before the next refresh omits the payee section, because that
    // section requires a payee object.
    if (order != null) {
      order.remove("payee");
      order.remove("payeeQrPath");
    }
  }

  @Override
  public final boolean isSecureScreen() {
    return true;
  }

  @Override
  public final void refreshData() {
    // Refuses while more pages are loading, while the base class reports busy, or while a payment
    // request is in flight. The refresh indicator is switched off so it does not stay spinning.
    if (loadingMore || busy || payTask != null && payTask.inFlight) {
      refreshLayout.setRefreshing(false);
      return;
    }
    // In list mode a refresh reloads the first page.
    if (orderId == null) {
      loadOrders();
      return;
    }
    int requestId = ++refreshSeq;
    // This elapsed-realtime mark is passed to the callback together with the request id.
    long elapsedRealtime = SystemClock.elapsedRealtime();
    refreshLayout.setRefreshing(true);
    WalletManager.getInstance().request(new OrderCallbacks(this), new ActivityRefreshListener(this),
         new OrderRefreshCallback(this, requestId, elapsedRealtime));
  }

  @Override
  public final String getTitleText() {
    return getIntent().getStringExtra("wallet_trade_order_id") == null ? "我的订单" : "订单";
  }

  @Override
  public final void onBackPressed() {
    // Back is ignored while a payment request is in flight.
    if (payTask != null && payTask.inFlight) {
      ToastUtil.toastShortMessage("付款处理中，请稍候");
      return;
    }
    // Refreshes only if loadingMore was set before super.onBackPressed and is clear after it.
    boolean wasLoading = loadingMore;
    super.onBackPressed();
    if (wasLoading && !loadingMore) {
      refreshData();
    }
  }

  @Override
  public final void onDestroy() {
    // Stops countdown posts and closes the sheet before the base class tears down.
    mainHandler.removeCallbacks(countdownTask);
    dismissSheet();
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    mainHandler.removeCallbacks(countdownTask);
    // Incrementing refreshSeq means a detail request started before the pause no longer carries
    // the current id.
    refreshSeq++;
    clearActionViews();
    dismissSheet();
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Resume triggers a refresh unless a page load is already running.
    if (!loadingMore) {
      refreshData();
    }
  }

  @Override
  public final void onLoadData() {
    orderId = getIntent().getStringExtra("wallet_trade_order_id");
    // List mode installs the scroll listener and draws the list right away. Detail mode shows only
    // a loading placeholder here.
    if (orderId == null) {
      scrollView.setOnScrollChangeListener(new OrderCallbacks(this));

      renderList();
    } else {
      addSectionWithMargin(WalletViews.createLoadingView(this), 14);
    }
  }

  @Override
  public final void requestQuote() {
    // Both arguments are new OrderCallbacks instances bound to this activity.
    startReadOnlyTradeOrders(
   new OrderCallbacks(this), new OrderCallbacks(this));
  }
}
