/*
 * Requests a red packet quote for the group open in WalletRedPacketSendActivity and turns the
 * reply into a confirmation bundle. execute2 builds the request fields and sends them through the
 * RequestContext to "/red-packet-quotes", and onResult2 then receives the parsed JSON or an
 * ApiException. The result handler clears the activity's sending flag and ignores replies for an
 * asset that is no longer selected. Otherwise it records the quoted parameters on the activity and
 * passes it a ParamBundle through applyQuote. Values present in the reply take priority over the
 * values that were sent.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;

import app.account.AccountTypes;
import app.callback.RequestContext;
import app.network.NetworkCall;
import app.network.ResultCallback;
import app.trade.ApiException;
import app.trade.JsonHelper;
import app.trade.WalletClient;
import app.ui.layout.ViewUtils;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发红包报价：收款目标是群，sourceSystemId + groupId 组成 groupRef 字段。
 *
 * 两种 mode 都走 RED_PACKET_CREATE 操作码 + 同一个端点，只靠 mode/count 两个字段区分。
 */
public final class RedPacketSendTask implements NetworkCall, ResultCallback {
    /**
     * Request parameters captured once at construction; both execute2 and onResult2 read them, so
     * the confirmation matches what was sent.
     */
    public final WalletRedPacketSendActivity activity;
    public final int asset;
    public final String totalAmount;
    public final String mode;
    public final int count;
    public final String greeting;

    public RedPacketSendTask(WalletRedPacketSendActivity activity, int asset, String totalAmount, String mode, int count, String greeting) {
        this.activity = activity;
        this.asset = asset;
        this.totalAmount = totalAmount;
        this.mode = mode;
        this.count = count;
        this.greeting = greeting;
    }

    @Override
    public Object execute2(RequestContext ctx) throws ApiException {
        // The source system id comes from the WalletClient's refreshToken result at request time,
        // not from the activity.
        String sourceSystemId = ((WalletClient) ctx.target).refreshToken(null).sourceSystemId;
        String groupId = activity.groupId;
        Map<String, String> groupRef = new LinkedHashMap<>();
        groupRef.put("sourceSystemId", sourceSystemId);
        groupRef.put("groupId", groupId);
        // A LinkedHashMap keeps the fields in insertion order in the request body.
        LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
        fields.put("asset", AccountTypes.assetCode(asset));
        fields.put("groupRef", groupRef);
        fields.put("totalAmount", totalAmount);
        fields.put("mode", mode);
        fields.put("count", count);
        // The greeting is sent only when it is non-empty, so a blank greeting leaves the field out
        // entirely.
        if (greeting != null && !greeting.isEmpty()) {
            fields.put("greeting", greeting);
        }
        return ctx.fetchQuote(asset, "/red-packet-quotes", fields);
    }

    @Override
    public void onResult2(Object json, ApiException e) {
        JsonObject response = (JsonObject) json;
        // The progress dialog is dismissed first, before any early return, so it never stays up
        // after a reply.
        ViewUtils.dismissProgressDialog();
        final WalletRedPacketSendActivity host = activity;
        // The flag is cleared before the asset check, so a stale reply still unblocks another
        // send.
        host.sending = false;
        // 资产已切换时忽略这次的报价结果
        if (host.coinType != asset) {
            return;
        }
        if (e != null) {
            host.showError(e);
            return;
        }
        // 记住本次报价所用的参数
        host.sendKind = asset;
        host.title = totalAmount;
        host.message = mode;
        host.count = count;
        host.extra = greeting;
        String responseMode = JsonHelper.getString(response, "mode");
        // The reply's mode wins when present. Only "EQUAL" gives the equal-share type; any other
        // value, including null with a non-EQUAL request mode, shows the lucky-draw type.
        boolean equal = "EQUAL".equals(responseMode != null ? responseMode : mode);
        String typeName = equal ? "普通红包（等额）" : "拼手气红包";
        Integer responseCount = JsonHelper.getInteger(response, "count");
        int finalCount = responseCount != null ? responseCount : count;
        // The "amount" field overrides "totalAmount" when both are present; if neither is present,
        // finalTotal stays null and the per-share line is skipped.
        String finalTotal = JsonHelper.getString(response, "totalAmount");
        String amount = JsonHelper.getString(response, "amount");
        if (amount != null) {
            finalTotal = amount;
        }
        String totalDebit = AccountTypes.formatAmount(asset, JsonHelper.getString(response, "totalDebit"));
        ParamBundle details = new ParamBundle(response, "确认发红包", "RED_PACKET_CREATE",
                "发红包 " + totalDebit);
        details.query = totalDebit;
        details.body = typeName + " · " + finalCount + " 个";
        details.addPair("类型", typeName);
        details.addPair("个数", finalCount + " 个");
        BigInteger total = AccountTypes.toMinorUnits(asset, finalTotal);
        // The per-share amount uses integer division, which drops any remainder: a total of 100 in
        // the units from toMinorUnits split 3 ways shows 33 each.
        if (equal && finalCount > 0 && total != null) {
            BigInteger each = total.divide(BigInteger.valueOf(finalCount));
            details.addPair("单个金额", AccountTypes.formatAmount(asset, AccountTypes.toAmountString(asset, each)));
        }
        details.addPair("红包金额", AccountTypes.formatAmount(asset, finalTotal));
        details.addPair("手续费", AccountTypes.formatAmount(asset, JsonHelper.getString(response, "fee")));
        details.addPair("合计扣款", totalDebit);
        String note = JsonHelper.getString(response, "greeting");
        // The greeting echoed by the server is preferred, with the locally entered one as the
        // fallback.
        details.addPair("祝福语", note != null ? note : greeting);
        host.applyQuote(details);
    }
}
