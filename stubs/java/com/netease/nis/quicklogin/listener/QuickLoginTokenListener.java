// Stand-in for the one-tap login SDK's token listener (com.netease.nis.quicklogin).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener extends QuickLoginListener {
    @Override
    void onGetTokenSuccess(String token, String accessToken);

    @Override
    void onGetTokenError(String token, int code, String message);
}
