// Stand-in for the one-tap login SDK's result listener (com.netease.nis.quicklogin); the SDK itself is not available here.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginListener {
    default void onGetMobileNumberSuccess(String token, String mobileNumber) {}

    default void onGetMobileNumberError(String token, String message) {}

    default void onGetTokenSuccess(String token, String accessToken) {}

    default void onGetTokenError(String token, int code, String message) {}
}
