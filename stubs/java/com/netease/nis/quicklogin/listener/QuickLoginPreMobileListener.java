// Stand-in for the one-tap login SDK's masked-number listener (com.netease.nis.quicklogin).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener extends QuickLoginListener {
    @Override
    void onGetMobileNumberSuccess(String token, String mobileNumber);

    @Override
    void onGetMobileNumberError(String token, String message);
}
