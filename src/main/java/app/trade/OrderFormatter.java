/*
 * Turns order, payment-account, wallet-address and wallet-error JSON into display strings and
 * yes/no decisions. Most methods read fields through JsonHelper.getString and treat a missing
 * field as empty or unset. Times arrive as ISO strings that TimeFormat.parseIsoTime turns into
 * milliseconds, and isSet counts only positive results as present. getOrderPhase, isPayable and
 * formatCountdown take the current time as a parameter, so they keep no clock of their own.
 * findLatestOrderId walks the shared openStatuses array, and describeError passes an ApiException
 * through presentError to a user-facing message.
 */
package app.trade;

import com.google.firebase.messaging.l;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.support.v4.media.c_2;
import app.account.AccountTypeResolver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Display and decision rules for orders, payment accounts, wallet addresses and wallet errors. */
public abstract class OrderFormatter {

    /**
     * findLatestOrderId makes one listOrders call per entry, in this order; its per-item filter
     * still accepts only PENDING_PAYMENT and PAID, so a new entry here needs a matching change
     * there.
     */
    public static final String[] openStatuses = {"PENDING_PAYMENT", "PAID"};

    /**
     * The two trade roles map to localized labels; any other value, including null, comes back
     * unchanged.
     */
    public static String translateRole(String role) {
        if ("BUYER".equals(role)) return "买家";
        if ("SELLER".equals(role)) return "卖家";
        return role;
    }

    /** Join non-empty parts with the typographic separator " · ". */
    public static String joinNonEmpty(String... parts) {
        // A separator is added only after something has been appended, so skipped null or empty
        // parts leave no leading or doubled separator: (null, "A", "", "B") gives "A · B".
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" · ");
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Builds a one-line account summary. For types other than WECHAT and ALIPAY, the bank name and
     * masked account come first, followed by the masked holder name. A missing type becomes empty,
     * which counts as non-third-party, so the bank fields are read.
     */
    public static String formatPaymentAccount(JsonObject paymentAccount) {
        String type = JsonHelper.getString(paymentAccount, "type");
        if (type == null) {
            type = "";
        }
        List<String> parts = new ArrayList<>();
        if (!isThirdPartyPayment(type)) {
            String bankName = JsonHelper.getString(paymentAccount, "bankName");
            if (bankName == null) {
                bankName = "";
            }
            String accountValue = JsonHelper.getString(paymentAccount, "accountMasked");
            if (accountValue == null) {
                accountValue = "";
            }
            if (!bankName.isEmpty()) {
                // The trim covers an empty account value: bank name "X" with no account gives "X",
                // not "X ".
                accountValue = (bankName + " " + accountValue).trim();
            }
            if (!accountValue.isEmpty()) {
                parts.add(accountValue);
            }
        }
        // The holder name is added for every type, so a WECHAT account shows only the holder name,
        // or an empty string if that is missing too.
        String holderName = JsonHelper.getString(paymentAccount, "holderNameMasked");
        if (holderName == null) {
            holderName = "";
        }
        if (!holderName.isEmpty()) {
            parts.add(holderName);
        }
        // This join uses the same rule as joinNonEmpty; parts never holds empty strings here.
        StringBuilder value = new StringBuilder();
        for (String part : parts) {
            if (value.length() > 0) {
                value.append(" · ");
            }
            value.append(part);
        }
        return value.toString();
    }

    /**
     * Null or empty gives a dash, and known signing states get fixed labels. Anything else falls
     * through to describePendingStatus, which returns the raw value for codes it does not know.
     */
    public static String describeSigningStatus(String status) {
        if (status == null || status.isEmpty()) {
            return "—";
        }
        switch (status) {
            case "COMPLETED":
                return "已完成";
            case "CONFIRMING":
                return "链上确认中";
            case "REVIEW_PENDING":
                return "待审核";
            case "QUEUED":
                return "排队中";
            case "SIGNING_RESERVED":
                return "准备签名";
            case "BROADCASTING":
                return "广播中";
            case "BROADCAST_UNKNOWN":
                return "广播结果待核实";
            case "FAILED":
                return "失败";
            case "REJECTED":
                return "已拒绝";
            case "CANCELLED":
                return "已取消";
            default:
                // status is non-null here, which the String switch in describePendingStatus
                // requires.
                return describePendingStatus(status);
        }
    }

    /**
     * Callers must pass non-null, because switching on a null String throws NullPointerException.
     * The COMPLETED case is reached only by direct calls, since describeSigningStatus handles it
     * first.
     */
    public static String describePendingStatus(String status) {
        switch (status) {
            case "PENDING":
                return "处理中";
            case "CLAIMED":
                return "已领取";
            case "COMPLETED":
                return "已完成";
            default:
                return status;
        }
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Accepts exactly six ASCII digits. Other Unicode digits fail the '0' to '9' range check, and
     * null or any other length returns false before the loop.
     */
    public static boolean isSixDigits(CharSequence value) {
        if (value == null || value.length() != 6) return false;
        for (int i = 0; i < 6; i++) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') return false;
        }
        return true;
    }

    /**
     * An unknown or null method gives an empty string, unlike translateRole, which echoes its
     * input.
     */
    public static String describePaymentMethod(String method) {
        if ("BANK_CARD".equals(method)) return "银行卡";
        if ("ALIPAY".equals(method)) return "支付宝";
        if ("WECHAT".equals(method)) return "微信";
        return "";
    }

    public static boolean isBuyer(JsonObject order) {
        return "BUYER".equals(JsonHelper.getString(order, "role"));
    }

    /**
     * All four conditions must hold. The && chain stops at the first one that fails, so the
     * address format is checked only for active USDT entries on TRON_MAINNET.
     */
    public static boolean isActiveTronUsdtAddress(JsonObject addr) {
        return "ACTIVE".equals(JsonHelper.getString(addr, "status"))
            && "USDT".equals(JsonHelper.getString(addr, "asset"))
            && "TRON_MAINNET".equals(JsonHelper.getString(addr, "network"))
            && AddressValidator.isValidTronAddress(JsonHelper.getString(addr, "address"));
    }

    public static boolean is57CAsset(JsonObject order) {
        return "57C".equals(JsonHelper.getString(order, "asset"));
    }

    public static boolean hasTradeRole(JsonObject order) {
        String role = JsonHelper.getString(order, "role");
        if (role == null) {
            role = "";
        }
        // A null role was replaced by empty, so these equals calls are safe; only BUYER or SELLER
        // yield true.
        return role.equals("BUYER") || role.equals("SELLER");
    }

    // ======================= State machine =======================

    public static long parseTimeField(JsonObject order, String field) {
        // Returns whatever parseIsoTime gives for the field's string, including for a missing
        // field; callers test the result with isSet.
        return TimeFormat.parseIsoTime(JsonHelper.getString(order, field));
    }

    /**
     * Zero or negative means absent, so an epoch or earlier timestamp is treated as unset.
     */
    public static boolean isSet(long timeMs) { return timeMs > 0L; }

    public static boolean isPaidWithCode(int buttonCode, JsonObject order) {
        return "PAID".equals(JsonHelper.getString(order, "status"))
            && (buttonCode == 4 || buttonCode == 5);
    }

    /**
     * 1: awaiting payment, 2: past the payment initiation cutoff, 3: past the payment deadline,
     * 4: paid, 5: appeal open, 6: any other status.
     */
    public static int getOrderPhase(JsonObject order, long now) {
        String status = JsonHelper.getString(order, "status");
        if (status == null) status = "";
        switch (status) {
            case "PENDING_PAYMENT":
                // An open appeal outranks every deadline check for pending orders.
                if ("OPEN".equals(JsonHelper.getString(order, "appealStatus"))) return 5;
                long deadline = parseTimeField(order, "paymentDeadlineAt");
                long initiateCutoff = parseTimeField(order, "paymentInitiationCutoffAt");
                // The payment deadline is tested before the initiation cutoff, so once both have
                // passed the phase is 3, not 2. With a cutoff at 10:00 and a deadline at 10:15,
                // now 10:05 gives 2 and now 10:20 gives 3. Unset times are skipped.
                if (isSet(deadline) && now >= deadline) return 3;
                if (isSet(initiateCutoff) && now >= initiateCutoff) return 2;
                return 1;
            case "PAID":
                // Paid orders ignore all times, and only the appeal flag separates phase 5 from 4.
                return "OPEN".equals(JsonHelper.getString(order, "appealStatus")) ? 5 : 4;
            default:
                return 6;
        }
    }

    // ======================= Button matrix =======================

    public static boolean isPayable(JsonObject order, long now) {
        // Only a buyer with a non-empty payeeQrPath qualifies. A PAID order stays payable at any
        // time. A PENDING_PAYMENT order needs a set initiation cutoff still in the future, so a
        // missing cutoff makes it unpayable.
        if (!isBuyer(order)) return false;
        if (JsonHelper.getString(order, "payeeQrPath") == null
                || JsonHelper.getString(order, "payeeQrPath").isEmpty()) {
            return false;
        }
        String status = JsonHelper.getString(order, "status");
        if (status == null) status = "";
        if (status.equals("PAID")) return true;
        long initiateCutoff = parseTimeField(order, "paymentInitiationCutoffAt");
        return status.equals("PENDING_PAYMENT")
            && isSet(initiateCutoff)
            && now < initiateCutoff;
    }

    public static String formatCountdown(JsonObject order, int buttonCode, long now) {
        // Code 1 counts down to the initiation cutoff; every other code counts down to the payment
        // deadline.
        String field = buttonCode == 1 ? "paymentInitiationCutoffAt" : "paymentDeadlineAt";
        long deadline = parseTimeField(order, field);
        long remainingMs = isSet(deadline) ? deadline - now : 0L;
        // Rounds up to whole seconds, so 1 ms left still shows 00:01, while past or unset times
        // give 00:00. For example, 125,400 ms becomes 126 s and prints 02:06. Minutes are not
        // folded into hours, so 3,700 s prints 61:40.
        long seconds = (long) Math.ceil(Math.max(0L, remainingMs) / 1000.0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ======================= Amount / currency / time =======================

    public static String getDisplayAmount(JsonObject order) {
        // Prefers cnyAmount and falls back to amount only when cnyAmount is missing or empty. When
        // both are absent, an empty string goes to c_2.formatAmount.
        String value = JsonHelper.getString(order, "cnyAmount");
        if (value == null) value = "";
        if (value.isEmpty()) {
            value = JsonHelper.getString(order, "amount");
            if (value == null) value = "";
        }
        return c_2.formatAmount(value);
    }

    public static String formatAmount(String value, boolean unavailable) {
        // When unavailable is set, an unparseable value shows a dash and a parseable one goes
        // through c_2.formatAmount. Otherwise AmountUtils.formatAmount is used, and its "--"
        // result becomes the single dash, so both branches show the same placeholder.
        if (unavailable) {
            return AmountUtils.parseDecimal(value) == null ? "—" : c_2.formatAmount(value);
        }
        String formatted = AmountUtils.formatAmount(value);
        return "--".equals(formatted) ? "—" : formatted;
    }

    public static String formatClockTime(long timeMs, TimeZone timeZone) {
        if (!isSet(timeMs)) return "--:--";
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers. The zone set on it decides which local clock time the same instant shows.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(timeMs));
    }

    // ======================= Actions/errors/forms =======================

    public static l buildActionDialog(JsonObject order, String actionType) {
        // Returns a dialog spec for three action types and null for any other; a null actionType
        // throws NullPointerException from the String switch. Only MARK_PAID embeds the order's
        // display amount, and it passes false as the last argument where the other two pass true.
        switch (actionType) {
            case "MARK_PAID":
                return new l(
                    "\u786e\u8ba4\u5df2\u5411\u5bf9\u65b9\u8d26\u6237\u8f6c\u8d26 \u00A5" + getDisplayAmount(order) + "\uFF1F",
                    null,
                    "\u6211\u5df2\u4ed8\u6B3E",
                    false
                );
            case "CANCEL":
                return new l(
                    "\u53d6\u6d88\u8fd9\u4e2a\u8ba2\u5355\uFF1F",
                    "\u5982\u679c\u4f60\u5df2\u7ecf\u4ed8\u6b3e\uff0c\u8bf7\u4e0d\u8981\u53d6\u6d88\u3002",
                    "\u53d6\u6d88\u8ba2\u5355",
                    true
                );
            case "WITHDRAW_APPEAL":
                return new l(
                    "\u64a4\u9500\u7533\u8bc9\uFF1F",
                    "\u64a4\u9500\u540e\u8ba2\u5355\u56de\u5230\u7533\u8bc9\u524d\u7684\u72b6\u6001\u3002",
                    "\u64a4\u9500\u7533\u8bc9",
                    true
                );
            default:
                return null;
        }
    }

    public static List getAppealReasons(boolean isBuyer) {
        // Each entry is a two-element array of reason code and then label. Buyers get two reasons
        // and sellers four, with OTHER last in both. Arrays.asList returns a fixed-size list, so
        // callers cannot add or remove entries.
        if (isBuyer) {
            return Arrays.asList(new String[][]{
                {"PAID_NOT_RELEASED", "\u5df2\u4ed8\u6B3E\uFF0C\u5356\u5BB6\u672A\u653E\u5E01"},
                {"OTHER", "\u5176\u4ED6"}
            });
        }
        return Arrays.asList(new String[][]{
            {"PAYMENT_NOT_RECEIVED", "\u672A\u6536\u5230\u4ED8\u6B3E"},
            {"PAYER_NAME_MISMATCH", "\u4ED8\u6B3E\u4EBA\u59D3\u540D\u4E0E\u5B9E\u540D\u4E0D\u7B26"},
            {"AMOUNT_MISMATCH", "\u6536\u5230\u91D1\u989D\u4E0D\u7B26"},
            {"OTHER", "\u5176\u4ED6"}
        });
    }

    // ======================= Integer/number conversion =======================

    public static int getPendingDepositCount(JsonObject addressData) {
        // -1 means there is no usable count. It is returned for addresses that fail
        // isActiveTronUsdtAddress, for a missing or non-numeric field, and for negative values.
        if (!isActiveTronUsdtAddress(addressData)) return -1;
        JsonElement value = addressData.get("pendingDepositCount");
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return -1;
        try {
            // intValueExact rejects fractions and values outside int range, such as 2.5 or
            // 3000000000, and the catch turns these into -1. A value of 3.0 passes as 3.
            int count = value.getAsBigDecimal().intValueExact();
            return count >= 0 ? count : -1;
        } catch (ArithmeticException | NumberFormatException ignored) { return -1; }
    }

    // ======================= List/detail =======================

    public static String findLatestOrderId(c_2 client) throws ApiException {
        // Fetches one buyer list per open status, then picks the newest qualifying item across all
        // of them. Each item is checked again: its status must be PENDING_PAYMENT or PAID, its
        // role must be BUYER or absent, and its orderId must be present.
        List<JsonObject> responses = new ArrayList<>();
        for (int i = 0; i < openStatuses.length; i++) {
            // An ApiException from any listOrders call propagates, so a failure on the second
            // status discards the first response.
            responses.add(client.listOrders("BUYER", openStatuses[i], null));
        }
        JsonObject latest = null;
        long latestCreatedAt = 0L;
        for (JsonObject response : responses) {
            for (JsonObject item : (List<JsonObject>) JsonHelper.getJsonObjectList(response, "items")) {
                String status = JsonHelper.getString(item, "status");
                if (status == null) status = "";
                String role = JsonHelper.getString(item, "role");
                if ((!status.equals("PENDING_PAYMENT") && !status.equals("PAID"))
                        || (role != null && !role.equals("BUYER"))
                        || JsonHelper.getString(item, "orderId") == null) {
                    continue;
                }
                long createdAt = TimeFormat.parseIsoTime(JsonHelper.getString(item, "createdAt"));
                // The latest == null test lets the first qualifying item win even when its
                // createdAt is zero or negative because the time did not parse.
                if (latest == null || createdAt > latestCreatedAt) {
                    latest = item;
                    latestCreatedAt = createdAt;
                } else if (createdAt == latestCreatedAt) {
                    // Same creation time: the larger order id wins.
                    String itemOrderId = JsonHelper.getString(item, "orderId");
                    if (itemOrderId == null) itemOrderId = "";
                    String latestOrderId = JsonHelper.getString(latest, "orderId");
                    if (latestOrderId == null) latestOrderId = "";
                    // Ties use lexicographic String order, so "9" beats "10".
                    if (itemOrderId.compareTo(latestOrderId) > 0) {
                        latest = item;
                    }
                }
            }
        }
        // Null means no item in any response qualified.
        if (latest == null) return null;
        return JsonHelper.getString(latest, "orderId");
    }

    public static String getAddressId(JsonObject addressInfo) {
        String id = JsonHelper.getString(addressInfo, "addressId");
        // Falls back to id only when addressId is null, not when it is empty.
        return id != null ? id : JsonHelper.getString(addressInfo, "id");
    }

    public static JsonObject findAddressEntry(String address, List addressList) {
        // Only the search term is trimmed, so list entries must match it exactly. Blank input or a
        // null list gives null, and the first match wins.
        String trimmed = address == null ? "" : address.trim();
        if (trimmed.isEmpty() || addressList == null) return null;
        for (JsonObject addr : (List<JsonObject>) addressList) {
            if (trimmed.equals(JsonHelper.getString(addr, "address"))) return addr;
        }
        return null;
    }

    public static String describeError(ApiException e) {
        String message = presentError(e);
        String requestId = e.requestId;
        // The request id goes on its own line after the presentError text, and only when it is
        // non-empty.
        if (requestId != null && !requestId.isEmpty()) {
            message = message + "\n请求编号：" + requestId;
        }
        return message;
    }

    private static String presentError(ApiException apiException) {
        String errorCode = apiException.errorCode == null ? "" : apiException.errorCode;
        String message = apiException.errorMessage;
        int httpStatus = apiException.httpStatus;
        // The category from AccountTypeResolver.ordinalOf picks a fixed message first. Only
        // category 1 looks at the HTTP status, and only the default branch looks at errorCode and
        // the server message.
        switch (AccountTypeResolver.ordinalOf(apiException.code)) {
            case 4: return "当前线路不是 HTTPS，钱包不可用，请切换到 HTTPS 线路";
            case 2: return "网络不可用或请求超时，请稍后重试";
            case 6: return "钱包服务返回了无法识别的结果，请稍后重试";
            case 5: return "登录已失效，请重新登录";
            case 3: return "账号或线路已切换，本次请求已取消";
            case 1:
                // 429 is checked before the >= 500 test. A 503, for example, gives the
                // service-unavailable text with the status, and a 400 gives the generic text.
                if (httpStatus == 429) return "请求过于频繁，请稍后再试";
                if (httpStatus == 403 || httpStatus == 404) return "钱包入口暂不可用（HTTP " + httpStatus + "）";
                if (httpStatus >= 500) return "钱包服务暂时不可用（HTTP " + httpStatus + "）";
                return "钱包服务返回异常（HTTP " + httpStatus + "）";
            default:
                // errorCode was defaulted to empty, so these equals calls never see null, and an
                // absent code falls through to the message handling below.
                if ("REQUEST_IN_PROGRESS".equals(errorCode) || "IDEMPOTENCY_CONFLICT".equals(errorCode)) {
                    return "上一笔请求仍在处理中，结果确认中";
                }
                if ("LIMIT_EXCEEDED".equals(errorCode)) return "超出限额";
                if ("ADDRESS_NOT_READY".equals(errorCode)) return "充值地址正在同步，请稍后再试";
                if ("MEMBERSHIP_CHECK_UNAVAILABLE".equals(errorCode)) return "暂时无法核验群成员身份，请稍后重试";
                if ("SERVICE_PAUSED".equals(errorCode)) return "该功能维护中，暂停使用";
                if ("NOT_ELIGIBLE".equals(errorCode)) return "暂无资格进行此操作";
                if ("PAYMENT_PASSWORD_ALREADY_SET".equals(errorCode)) return "已设置过支付密码，如需更换请使用“修改支付密码”";
                if ("GROUP_INSTANCE_CHANGED".equals(errorCode)) return "群已变化，红包不可领取";
                if ("GROUP_ACCESS_DENIED".equals(errorCode)) return "你不在该群或无权查看";
                if ("INVALID_AMOUNT".equals(errorCode)) return "金额不正确";
                if ("INVALID_DATE_RANGE".equals(errorCode)) return "日期范围不正确";
                if ("NOT_FOUND".equals(errorCode)) return "未找到记录";
                if ("FRIENDSHIP_CHECK_UNAVAILABLE".equals(errorCode)) return "暂时无法核验好友关系，请稍后重试";
                if ("ALREADY_CLAIMED".equals(errorCode)) return "你已领取过这个红包";
                if ("RED_PACKET_EMPTY".equals(errorCode)) return "红包已领完";
                if ("RED_PACKET_EXPIRED".equals(errorCode)) return "红包已过期";
                if ("QUOTE_EXPIRED".equals(errorCode)) return "报价已过期，请重新确认";
                if ("QUOTE_MISMATCH".equals(errorCode)) return "金额或费用已变化，请重新确认";
                if ("CHALLENGE_EXPIRED".equals(errorCode)) return "付款确认已过期，请重新确认";
                if ("INVALID_PAYMENT_PASSWORD_FORMAT".equals(errorCode)) return "支付密码须为 6 位数字";
                if ("PAYMENT_PASSWORD_LOCKED".equals(errorCode)) return "支付密码错误次数过多，已暂时锁定。请稍后再试，或通过“忘记支付密码”找回";
                if ("VERIFICATION_CODE_LOCKED".equals(errorCode)) return "验证码错误次数过多，请稍后重新获取";
                if ("INVALID_PAYMENT_PASSWORD".equals(errorCode)) return "支付密码不正确，请核对后重试";
                if ("INSUFFICIENT_FUNDS".equals(errorCode)) return "可用余额不足";
                if ("FRIENDSHIP_REQUIRED".equals(errorCode)) return "只能向双向好友转账";
                if ("RECIPIENT_TOKEN_EXPIRED".equals(errorCode)) return "收款人确认已过期，请重新核对收款人";
                if ("RECIPIENT_NOT_FOUND".equals(errorCode)) return "没有找到这个用户";
                if ("SELF_TRANSFER_NOT_ALLOWED".equals(errorCode)) return "不能向自己转账";
                if ("INVALID_ADDRESS".equals(errorCode)) return "地址无效，或是平台内充值地址（平台内请使用转账）";
                if ("RECIPIENT_RESTRICTED".equals(errorCode)) return "对方账号或钱包受限，暂不能收款";
                if ("FUNDS_RESTRICTED".equals(errorCode)) return "你的账号或钱包受到资金限制，暂不能付款";
                if ("INVALID_VERIFICATION_CODE".equals(errorCode)) return "验证码错误或已失效，请核对或重新获取";
                if ("PAYMENT_CONTACT_VERIFICATION_REQUIRED".equals(errorCode)) return "绑定的手机号或邮箱需要重新验证：请用原手机号或邮箱完成一次验证码登录后再进入钱包";
                if ("PAYMENT_CONTACT_UNAVAILABLE".equals(errorCode)) return "该渠道没有可用的绑定，请改用另一个已绑定的手机号或邮箱";
                if ("VERIFICATION_DELIVERY_UNAVAILABLE".equals(errorCode)) return "验证码发送失败，请稍后重试或改用另一渠道";
                if ("WALLET_PAUSED".equals(errorCode)) return "钱包当前为只读状态";
                if ("PAYMENT_PASSWORD_NOT_SET".equals(errorCode)) return "尚未设置支付密码";
                if ("RECOVERY_IN_PROGRESS".equals(errorCode)) return "账号正在进行身份复核，请按原核验渠道完成后再试";
                if ("RED_PACKET_ACCESS_DENIED".equals(errorCode)) return "无权查看领取名单";
                if ("PAYMENT_PASSWORD_UNCHANGED".equals(errorCode)) return "新支付密码不能与原密码相同";
                if ("UNSUPPORTED_AUTH_FACTOR".equals(errorCode)) return "当前版本不支持该付款验证方式，请升级 App";
                if ("UNAUTHENTICATED".equals(errorCode)) return "钱包会话已失效，请重试";
                if ("OPERATION_AUTHORIZATION_INVALID".equals(errorCode)
                        || "OPERATION_AUTHORIZATION_REQUIRED".equals(errorCode)) return "付款授权已失效，请重新输入支付密码";
                if ("CURSOR_MISMATCH".equals(errorCode)) return "筛选条件已变化，请重新加载";
                if ("SERVICE_UNAVAILABLE".equals(errorCode)) return "钱包服务暂时不可用";
                if ("RATE_LIMITED".equals(errorCode)) return "操作过于频繁，请稍后再试";
                // Unknown code: prefer the server message, else a generic one.
                if (message == null || message.isEmpty()) {
                    if (httpStatus >= 500) {
                        return "钱包服务暂时不可用（" + errorCode + "）";
                    }
                    return "操作失败（" + (errorCode.isEmpty() ? "HTTP " + httpStatus : errorCode) + "）";
                }
                return message;
        }
    }

    /** Parses a decimal amount; negative/zero/precision>2 returns null. */
    public static BigDecimal parseAmount(String input) {
        // Trims the input and removes every comma, so "1,234.50" parses as 1234.50. Null, blank,
        // unparseable, zero and negative inputs give null. Scale is checked after stripping
        // trailing zeros, so "1.500" passes and "1.005" fails, while the returned value keeps its
        // original scale.
        String str = input == null ? null : input.trim().replace(",", "");
        if (str == null || str.isEmpty()) return null;
        BigDecimal amount = AmountUtils.parseDecimal(str);
        if (amount == null || amount.signum() <= 0) return null;
        return amount.stripTrailingZeros().scale() <= 2 ? amount : null;
    }

    public static String getMinWithdrawMessage(String amount, String minWithdrawAmount) {
        // Null means no message. That covers a missing, non-positive or unreadable minimum, and an
        // amount at or above it; only a lower amount produces the text with the formatted minimum.
        if (minWithdrawAmount == null) return null;
        try {
            if (AmountUtils.signumOf(minWithdrawAmount) <= 0) return null;
        } catch (RuntimeException ignore) {
            return null;
        }
        if (AmountUtils.compareAmounts(amount, minWithdrawAmount) < 0) {
            return "最低提现金额为 " + AmountUtils.formatAmount(minWithdrawAmount) + " USDT";
        }
        return null;
    }

    public static boolean isThirdPartyPayment(String type) {
        // Matching is exact and case-sensitive, and null gives false.
        return "WECHAT".equals(type) || "ALIPAY".equals(type);
    }

    // ---- events (describeEvent) ----
    public static String describeEvent(JsonObject event, String type) {
        // Unknown types give null, and a null type throws NullPointerException from the switch.
        // Only RELEASE reads the event, and it passes an empty string when amount is missing.
        switch (type) {
            case "RELEASE": {
                String amount = JsonHelper.getString(event, "amount");
                return "已放币 " + c_2.formatAmount(amount == null ? "" : amount) + " C";
            }
            case "CANCEL": return "订单已取消";
            case "MARK_PAID": return "已通知卖家放币";
            case "WITHDRAW_APPEAL": return "申诉已撤销";
            default: return null;
        }
    }
}
