/*
 * Sends one of three payment-password requests, chosen by flags. isChange posts the current and
 * new passwords to the changes endpoint. Otherwise isReset posts the new password with the
 * challenge id and code to the resets endpoint. With both flags false, the same three fields go to
 * the base endpoint. Every request carries the stored idempotency key, runs through the
 * WalletClient held in the call context, and returns the response body.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletPasswordActivity;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;
import app.trade.ApiRequest;
import app.trade.WalletClient;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PaymentPasswordRequest implements NetworkCall {
    public final boolean isChange;
    public final String currentPassword;
    public final String newPassword;
    public final String idempotencyKey;
    public final boolean isReset;
    public final String challengeId;
    public final String code;

    public PaymentPasswordRequest(boolean mode,
                                  String current,
                                  String next,
                                  String key,
                                  boolean reset,
                                  String challenge,
                                  String challengeCode) {
        this.isChange = mode;
        this.currentPassword = current;
        this.newPassword = next;
        this.idempotencyKey = key;
        this.isReset = reset;
        this.challengeId = challenge;
        this.code = challengeCode;
    }

    @Override
    public final Object execute2(RequestContext callContext) throws ApiException {
        int defaultCode = WalletPasswordActivity.defaultCode;
        boolean policy = isChange;
        String password = newPassword;
        String key = idempotencyKey;
        WalletClient target;
        ApiRequest request;
        // isChange takes precedence over isReset; if both are true, only the change request is
        // sent.
        if (policy) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("currentPassword", currentPassword);
            body.put("newPassword", password);
            target = (WalletClient) callContext.target;
            request = ApiRequest.post("/security/payment-password/changes", body);
            request.idempotencyKey = key;
            // The change path returns without updating the client's password-set flag, unlike the
            // other two paths.
            return target.execute(request).body;
        }
        policy = isReset;
        String challenge = challengeId;
        String challengeCode = code;
        Map<String, Object> body;
        JsonObject response;
        if (policy) {
            body = new LinkedHashMap<>();
            body.put("newPassword", password);
            body.put("challengeId", challenge);
            body.put("code", challengeCode);
            target = (WalletClient) callContext.target;
            request = ApiRequest.post("/security/payment-password/resets", body);
            request.idempotencyKey = key;
            response = target.execute(request).body;
            // The flag is set only after execute returns; if execute throws an ApiException, the
            // flag is left as it was.
            target.setPaymentPasswordSet(Boolean.TRUE);
            return response;
        }
        // Reached only when both flags are false.
        body = new LinkedHashMap<>();
        body.put("newPassword", password);
        body.put("challengeId", challenge);
        body.put("code", challengeCode);
        target = (WalletClient) callContext.target;
        request = ApiRequest.post("/security/payment-password", body);
        request.idempotencyKey = key;
        response = target.execute(request).body;
        target.setPaymentPasswordSet(Boolean.TRUE);
        return response;
    }
}
