/*
 * Handles the clicks of the phone/email bind-or-change screen, chosen by the action fixed at
 * construction: 0 closes the screen, 1 sends a code to the current contact, 2 sends a code to the
 * new phone or email, and any other value validates the form and submits it. The branches read
 * their state straight from the activity's fields and views, so those must be set up before a
 * click arrives. The submit path builds an ordered parameter map and wraps it into a request bean.
 * It then shows a progress dialog and hands the activity to HttpClient as the response target,
 * with request code 10003.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.calviro.im.login.newui.NewBindActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.account.AccountTypeResolver;
import app.support.AccountValidator;
import app.ui.layout.ViewUtils;
import app.util3.AppUtils;
import app.verify.VerificationCodeSender;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手机号/邮箱 绑定与修改 点击监听器
 */
public final class BindAccountClickListener implements View.OnClickListener {
    public final int action;
    public final NewBindActivity activity;

    public BindAccountClickListener(NewBindActivity newBindActivity, int action) {
        this.action = action;
        this.activity = newBindActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        boolean emailRequest = false;
        NewBindActivity newBindActivity = this.activity;
        switch (action) {
            case 0:
                int defaultCode = NewBindActivity.DEFAULT_CODE;
                newBindActivity.finish();
                return;
            case 1:
                // When unbound the code goes to newValue, otherwise to currValue; an empty target
                // sends nothing and shows no message.
                String account = newBindActivity.isUnbound ? newBindActivity.newValue : newBindActivity.currValue;
                if (!TextUtils.isEmpty(account)) {
                    // In action 2, type 1 pairs with phone mode and type 2 with email mode. Traced
                    // here: bound phone mode gives 1 and bound email mode gives 2, matching the
                    // current contact, while unbound flips it, so unbound email mode gives 1 and
                    // unbound phone mode gives 2.
                    VerificationCodeSender.sendCode(newBindActivity, account, (newBindActivity.isUnbound ? newBindActivity.isEmailMode : !newBindActivity.isEmailMode) ? 1 : 2, newBindActivity.currCodeButton);
                    return;
                }
                return;
            case 2:
                VerificationCodeSender.sendCode(newBindActivity, android.support.v4.media.g_2.trimmedText(newBindActivity.newInfoInput), !newBindActivity.isEmailMode ? 1 : 2, newBindActivity.newCodeButton);
                return;
            default:
                String newInfo = android.support.v4.media.g_2.trimmedText(newBindActivity.newInfoInput);
                // Checks run in order and stop at the first failure with a toast: new value format
                // for the current mode, new code present, current-code row visible, then current
                // code present.
                if (newBindActivity.isEmailMode && !AccountValidator.isValidEmail(newInfo)) {
                    ToastUtil.toastShortMessage("请输入正确邮箱地址！");
                    return;
                } else if (!newBindActivity.isEmailMode && !AccountValidator.isValidPhone(newInfo)) {
                    ToastUtil.toastShortMessage("请输入正确手机号码！");
                    return;
                } else if (TextUtils.isEmpty(newBindActivity.newCodeInput.getText().toString())) {
                    ToastUtil.toastShortMessage("请输入新验证码");
                    return;
                } else if (newBindActivity.currCodeLayout.getVisibility() != View.VISIBLE) {
                    ToastUtil.toastShortMessage("未获取到账号当前的手机号或邮箱，请重新登录后再试");
                    return;
                } else if (TextUtils.isEmpty(newBindActivity.currCodeInput.getText().toString().trim())) {
                    ToastUtil.toastShortMessage("请输入原验证码");
                    return;
                } else {
                    boolean isEmailMode = newBindActivity.isEmailMode;
                    boolean isUnbound = newBindActivity.isUnbound;
                    String newAccount = android.support.v4.media.g_2.trimmedText(newBindActivity.newInfoInput);
                    String newCode = android.support.v4.media.g_2.trimmedText(newBindActivity.newCodeInput);
                    String currCode = android.support.v4.media.g_2.trimmedText(newBindActivity.currCodeInput);
                    String currValue = newBindActivity.currValue;
                    Pair resultHolder;
                    if (currCode == null || currCode.isEmpty()) {
                        throw new IllegalArgumentException("No code from the account's current contact");
                    }
                    Map payload;
                    LinkedHashMap params = new LinkedHashMap();
                    // LinkedHashMap keeps insertion order, so the new account and its code lead
                    // the payload.
                    params.put(isEmailMode ? "email" : "phonenumber", newAccount);
                    params.put("code", newCode);
                    // Unbound: the current code goes under the other channel's key (smsCode in
                    // email mode, emailCode in phone mode), and the holder code is 2 for email or
                    // 1 for phone. Bound: phone mode adds oldPhone, both modes add oldCode, and
                    // the code is 3 for phone or 4 for email.
                    if (isUnbound) {
                        params.put(isEmailMode ? "smsCode" : "emailCode", currCode);
                        if (isEmailMode) {
                            emailRequest = true;
                        }
                        resultHolder = new Pair(emailRequest ? 2 : 1, params);
                    } else {
                        if (!isEmailMode) {
                            params.put("oldPhone", currValue);
                        }
                        params.put("oldCode", currCode);
                        if (isEmailMode) {
                            emailRequest = true;
                        }
                        resultHolder = new Pair(emailRequest ? 4 : 3, params);
                    }
                    payload = (Map) resultHolder.payload;
                    BaseRequestBean baseRequestBean = AppUtils.toBaseRequestBean(payload);
                    // The progress dialog is shown before the request is dispatched.
                    ViewUtils.showProgressDialog(newBindActivity, "", false);
                    // The holder code is mapped to an index that picks the endpoint: 0 bind phone,
                    // 1 bind email, 2 change phone, 3 update email. Any other index sends no
                    // request.
                    int requestIndex = AccountTypeResolver.ordinalOf(resultHolder.code);
                    if (requestIndex != 0) {
                        if (requestIndex != 1) {
                            if (requestIndex != 2) {
                                if (requestIndex == 3) {
                                    HttpClient.updateEmail(baseRequestBean, newBindActivity, 10003);
                                    return;
                                }
                                return;
                            }
                            HttpClient.changePhoneNumber(baseRequestBean, newBindActivity, 10003);
                            return;
                        }
                        HttpClient.bindEmail(baseRequestBean, newBindActivity, 10003);
                        return;
                    }
                    HttpClient.bindPhoneNumber(baseRequestBean, newBindActivity, 10003);
                    return;
                }

        }
    }
}
