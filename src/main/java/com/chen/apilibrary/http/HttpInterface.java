/*
 * Callback contract for HttpClient requests; the three-argument onFailure by default drops the
 * code and calls the two-argument one.
 */
package com.chen.apilibrary.http;

import com.chen.apilibrary.bean.BaseResponseData;

public interface HttpInterface {
    void onSuccess(int requestCode, BaseResponseData response);

    void onFailure(int requestCode, String failMsg);

    default void onFailure(int requestCode, String code, String failMsg) {
        onFailure(requestCode, failMsg);
    }

    void onComplete();
}
