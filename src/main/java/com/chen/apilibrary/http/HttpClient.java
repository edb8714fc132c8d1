/*
 * Sends the app's API calls through one shared Retrofit service and turns each reply into
 * callbacks on an HttpInterface. Each public endpoint method builds an Observable from api() and
 * hands it to request or requestQuietly with a caller-chosen requestCode, which is echoed back in
 * every callback. The body comes from BaseRequestBean.getBody(), a raw string, a multipart map or
 * an authorization value. Both paths run the call on the RxJava io scheduler and deliver results
 * on the Android main thread. The plain variant also dismisses the ViewUtils progress dialog; the
 * quiet one leaves it alone. Replies are judged by response code plus requestCode, and transport
 * errors become a short code and a Chinese user message that also depends on whether the device
 * reports a usable network.
 */
package com.chen.apilibrary.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.ui.layout.ViewUtils;
import app.util2.CommonUtils;

import com.alibaba.fastjson.JSONException;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.EOFException;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.HttpException;

public class HttpClient {
    /**
     * Multipart upload of the given image file together with the current token; buildUploadMap
     * describes the parts that are sent.
     */
    public static void uploadAvatar(File file, HttpInterface httpInterface, int requestCode) {
        request(api().uploadAvatar(buildUploadMap(file)), httpInterface, requestCode);
    }

    public static void uploadPayCode(File file, HttpInterface httpInterface, int requestCode) {
        request(api().uploadPayCode(buildUploadMap(file)), httpInterface, requestCode);
    }

    public static void register(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().register(bean.getBody()), httpInterface, requestCode);
    }

    public static void secureLogin(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().secureLogin(bean.getBody()), httpInterface, requestCode);
    }

    public static void bindPhoneNumber(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().bindPhoneNumber(bean.getBody()), httpInterface, requestCode);
    }

    public static void changePhoneNumber(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().changePhoneNumber(bean.getBody()), httpInterface, requestCode);
    }

    public static void bindEmail(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().bindEmail(bean.getBody()), httpInterface, requestCode);
    }

    public static void updateEmail(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().updateEmail(bean.getBody()), httpInterface, requestCode);
    }

    public static void userLoginByOneKey(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().userLoginByOneKey(bean.getBody()), httpInterface, requestCode);
    }

    public static void sendCode(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().sendCode(bean.getBody()), httpInterface, requestCode);
    }

    public static void resetPwdByToken(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().resetPwdByToken(bean.getBody()), httpInterface, requestCode);
    }

    public static void captchaCheck(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().captchaCheck(bean.getBody()), httpInterface, requestCode);
    }

    public static void getCurrUserInfo(HttpInterface httpInterface, int requestCode) {
        request(api().getCurrUserInfo(), httpInterface, requestCode);
    }

    /**
     * Calls the same endpoint as getCurrUserInfo, but through requestQuietly, so an open progress
     * dialog is not dismissed when the reply arrives.
     */
    public static void getCurrUserInfoQuietly(HttpInterface httpInterface, int requestCode) {
        requestQuietly(api().getCurrUserInfo(), httpInterface, requestCode);
    }

    public static void getLoginDeviceRecords(HttpInterface httpInterface, int requestCode) {
        request(api().getLoginDeviceRecords(), httpInterface, requestCode);
    }

    public static void changeUserSetting(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().changeUserSetting(bean.getBody()), httpInterface, requestCode);
    }

    public static void changeUserId(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().changeUserId(bean.getBody()), httpInterface, requestCode);
    }

    /**
     * The raw string goes straight to the service method rather than through a request bean's
     * body.
     */
    public static void groupLevelDetail(String raw, HttpInterface httpInterface, int requestCode) {
        request(api().groupLevelDetail(raw), httpInterface, requestCode);
    }

    public static void getGroupLevelConfig(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().getGroupLevelConfig(bean.getBody()), httpInterface, requestCode);
    }

    public static void createGroup(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().createGroup(bean.getBody()), httpInterface, requestCode);
    }

    public static void renewGroup(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().RenewGroup(bean.getBody()), httpInterface, requestCode);
    }

    /**
     * Needs a stored token before anything is sent, and always uses requestCode 0 and the quiet
     * path.
     */
    public static void noticeCustomerService(HttpInterface httpInterface) {
        String httpToken = CommonUtils.getHttpToken();
        // A null, empty or whitespace-only token fails at once through the two-argument onFailure.
        // No request is made, and onComplete is not called.
        if (httpToken == null || httpToken.trim().isEmpty()) {
            httpInterface.onFailure(0, "请先登录");
            return;
        }
        // regionMatches with ignoreCase true compares the first 7 characters with "Bearer ". For
        // example, "bearer abc" is sent unchanged while "abc" becomes "Bearer abc"; a token
        // shorter than 7 characters never matches and is prefixed.
        String authorization = httpToken.regionMatches(true, 0, "Bearer ", 0, 7)
                ? httpToken
                : "Bearer " + httpToken;
        requestQuietly(api().noticeCustomerService(authorization), httpInterface, 0);
    }

    public static void sendCustomerServiceMessage(String message, String clientMessageId,
            HttpInterface httpInterface, int requestCode) {
        String httpToken = CommonUtils.getHttpToken();
        // The null test runs first, so regionMatches is never called on a null reference. Unlike
        // noticeCustomerService, a blank token is not rejected here and the request still goes
        // out.
        String authorization = httpToken != null
                && httpToken.regionMatches(true, 0, "Bearer ", 0, 7)
                ? httpToken
                : "Bearer " + httpToken;
        java.util.HashMap<String, Object> body = new java.util.HashMap<>();
        body.put("text", message);
        body.put("clientMessageId", clientMessageId);
        requestQuietly(api().sendCustomerServiceMessage(authorization, body), httpInterface, requestCode);
    }

    public static void getLastVersionQuietly(HttpInterface httpInterface, int requestCode) {
        requestQuietly(api().getLastVersion(), httpInterface, requestCode);
    }

    public static void getGroupLinkable(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().getGroupLinkable(bean.getBody()), httpInterface, requestCode);
    }

    public static void getGroupLinkableQuietly(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        // The RxJava timeout operator ends the stream with a TimeoutException if no reply arrives
        // within 10 seconds, which isTimeout classifies as a timeout. getGroupLinkable above has
        // no such limit and depends only on the client's own timeouts.
        requestQuietly(api().getGroupLinkable(bean.getBody()).timeout(10, TimeUnit.SECONDS), httpInterface, requestCode);
    }

    public static void changeGroupCustomSetting(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().changeGroupCustomSetting(bean.getBody()), httpInterface, requestCode);
    }

    public static void addFriends(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().addFriends(bean.getBody()), httpInterface, requestCode);
    }

    public static void resetPassword(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().resetPassword(bean.getBody()), httpInterface, requestCode);
    }

    public static void queryUsers(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().queryUsers(bean.getBody()), httpInterface, requestCode);
    }

    public static void queryUserId(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().queryUserId(bean.getBody()), httpInterface, requestCode);
    }

    public static void queryUserAccid(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().queryUserAccid(bean.getBody()), httpInterface, requestCode);
    }

    public static void sendOneMessage(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().sendOneMessage(bean.getBody()), httpInterface, requestCode);
    }

    public static void openGroup(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().openGroup(bean.getBody()), httpInterface, requestCode);
    }

    public static void queryGroup(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().queryGroup(bean.getBody()), httpInterface, requestCode);
    }

    public static void inviteNewUser(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().inviteNewUser(bean.getBody()), httpInterface, requestCode);
    }

    public static void officialAccountSearch(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().officialAccountSearch(bean.getBody()), httpInterface, requestCode);
    }

    public static void OfficialAccountCreate(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().OfficialAccountCreate(bean.getBody()), httpInterface, requestCode);
    }

    public static void OfficialAccountSubscribe(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().OfficialAccountSubscribe(bean.getBody()), httpInterface, requestCode);
    }

    public static void OfficialAccountBroadcastMsg(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().OfficialAccountBroadcastMsg(bean.getBody()), httpInterface, requestCode);
    }

    public static void OfficialAccountOwnerOfficialList(HttpInterface httpInterface, int requestCode) {
        request(api().OfficialAccountOwnerOfficialList(), httpInterface, requestCode);
    }

    public static void OfficialAccountModify(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().OfficialAccountModify(bean.getBody()), httpInterface, requestCode);
    }

    public static void reportSubmit(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().reportSubmit(bean.getBody()), httpInterface, requestCode);
    }

    public static void reportGetReasonList(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().reportGetReasonList(bean.getBody()), httpInterface, requestCode);
    }

    public static void GroupAddPopularAccount(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().GroupAddPopularAccount(bean.getBody()), httpInterface, requestCode);
    }

    public static void GroupRemovePopularAccount(BaseRequestBean bean, HttpInterface httpInterface, int requestCode) {
        request(api().GroupRemovePopularAccount(bean.getBody()), httpInterface, requestCode);
    }

    /**
     * Each call goes through the synchronized HttpServiceManager.getRetrofit, which builds the
     * service on first use and returns that same instance afterwards.
     */
    private static RetrofitInterface api() {
        return HttpServiceManager.getRetrofit();
    }

    /**
     * Builds two parts: the image file, declared as image/jpg whatever its real type, and the
     * current token as plain text under the key token.
     */
    private static Map<String, RequestBody> buildUploadMap(File file) {
        Map<String, RequestBody> body = new HashMap<>();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        // The key embeds quotes and a filename clause. If it is written into a name="..." header,
        // the name closes after file and a filename of <current millis>.jpg follows, so two
        // uploads in different milliseconds get different names.
        body.put("file\"; filename=\"" + System.currentTimeMillis() + ".jpg", requestFile);
        body.put("token", toTextBody(CommonUtils.getHttpToken()));
        return body;
    }

    private static RequestBody toTextBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }


    /**
     * Returns the Disposable so a caller can cancel the call; the endpoint wrappers above ignore
     * it.
     */
    public static Disposable request(Observable<BaseResponseData> observable, HttpInterface httpInterface, int requestCode) {
        return request(observable, httpInterface, requestCode, true);
    }

    /**
     * Same handling as request, except the progress dialog is never dismissed, for background
     * calls that never opened one.
     */
    public static Disposable requestQuietly(Observable<BaseResponseData> observable, HttpInterface httpInterface, int requestCode) {
        return request(observable, httpInterface, requestCode, false);
    }

    /**
     * closesProgress decides whether each of the three terminal callbacks first dismisses the
     * shared progress dialog.
     */
    private static Disposable request(Observable<BaseResponseData> observable, HttpInterface httpInterface, int requestCode, boolean closesProgress) {
        // subscribeOn moves the network call to the io scheduler, and observeOn makes all
        // callbacks below, including the dialog dismissal, run on the main thread.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponseData>() {
                    @Override
                    public void onComplete() {
                        // RxJava calls onComplete only when the stream ends without an error,
                        // after any onNext. So httpInterface.onComplete follows success and
                        // business-code failures, but never a transport error. Dismissal repeats
                        // here for streams that complete without an item.
                        if (closesProgress) ViewUtils.dismissProgressDialog();
                        httpInterface.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (closesProgress) ViewUtils.dismissProgressDialog();
                        // Network state is checked at the moment of the error, so the same
                        // exception can get a different message depending on connectivity then.
                        httpInterface.onFailure(requestCode, failureCode(e), failureMessage(e, isNetworkAvailable()));
                    }

                    @Override
                    public void onNext(BaseResponseData response) {
                        if (closesProgress) ViewUtils.dismissProgressDialog();
                        String code = response.getCode();
                        // Checked before isSuccess, so a 401 always reports session expiry and
                        // fails, whatever the requestCode.
                        if ("401".equals(code)) {
                            SessionExpiry.report();
                            httpInterface.onFailure(requestCode, code, response.getMsg());
                            return;
                        }
                        if (isSuccess(code, requestCode)) {
                            httpInterface.onSuccess(requestCode, response);
                        } else {
                            httpInterface.onFailure(requestCode, code, response.getMsg());
                        }
                    }
                });
    }

    /**
     * A missing code counts as success, as does "200". "-9998" succeeds only for requestCode 12138
     * and "-999" only for 10003. For example, "-999" with requestCode 12138 returns false, and
     * onNext calls onFailure.
     */
    private static boolean isSuccess(String code, int requestCode) {
        if (code == null || "200".equals(code)) return true;
        if ("-9998".equals(code) && requestCode == 12138) return true;
        return "-999".equals(code) && requestCode == 10003;
    }

    /**
     * Short label for the error. HttpException comes first so it shows the status, for example
     * "HTTP 404". The timeout test precedes the ConnectException test, and anything unmatched
     * falls back to the exception's simple class name.
     */
    public static String failureCode(Throwable throwable) {
        if (throwable instanceof HttpException) return "HTTP " + ((HttpException) throwable).code();
        if (isTimeout(throwable)) return "超时";
        if (throwable instanceof UnknownHostException) return "无法解析域名";
        if (throwable instanceof ConnectException) return "无法连接";
        if (throwable instanceof SSLException) return "证书错误";
        // This can sit after the instanceof tests because instanceof is false for null, so a null
        // throwable reaches here and yields "?".
        if (throwable == null) return "?";
        return throwable.getClass().getSimpleName();
    }

    public static String failureMessage(Throwable throwable, boolean networkAvailable) {
        // An HTTP status is handled before the network check, since a received status proves a
        // server answered. For example, 502 gives the HTTP 502 message plus the hint to switch
        // route and retry; 404 gives the message alone. Only 403 and codes of 500 and up get the
        // hint.
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            String message = "服务器返回异常（HTTP " + code + "）";
            return code == 403 || code >= 500 ? message + "，请切换线路后重试" : message;
        }
        // Once no usable network is reported, every remaining kind of error gets this one message,
        // so the checks below apply only when the network looks available.
        if (!networkAvailable) return "网络不可用，请检查网络连接";
        if (isTimeout(throwable)) return "请求超时，请稍后重试";
        if (throwable instanceof UnknownHostException) return "无法解析线路地址，请切换线路后重试";
        // ConnectException and NoRouteToHostException are SocketException subclasses, so they must
        // be tested before the generic SocketException line below to get the route-switch message.
        if (throwable instanceof ConnectException || throwable instanceof NoRouteToHostException) return "无法连接线路服务器，请切换线路后重试";
        if (throwable instanceof SSLException) return "安全连接失败，请切换线路后重试";
        if (throwable instanceof SocketException || throwable instanceof EOFException) return "连接中断，请重试";
        if (throwable instanceof IllegalArgumentException) return "线路地址无效，请切换线路";
        // Covers parse failures from both Gson and fastjson; anything not matched above gets the
        // generic retry message.
        if (throwable instanceof JsonParseException || throwable instanceof JSONException) return "服务器返回异常（数据格式错误）";
        return "请求失败，请稍后重试";
    }

    /**
     * SocketTimeoutException and the TimeoutException raised by the RxJava timeout operator both
     * count. A plain InterruptedIOException counts only when its message is exactly "timeout", so
     * other interruptions fall through to the later checks.
     */
    private static boolean isTimeout(Throwable throwable) {
        return throwable instanceof SocketTimeoutException
                || throwable instanceof TimeoutException
                || (throwable instanceof InterruptedIOException && "timeout".equals(throwable.getMessage()));
    }

    /**
     * Defaults to true when there is no context, no ConnectivityManager or a runtime exception. An
     * inconclusive check therefore never produces the "network unavailable" message.
     */
    private static boolean isNetworkAvailable() {
        Context context = CommonUtils.fastChatContext;
        if (context == null) return true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            // Returns false only for a definite negative: no active network, no capabilities for
            // it, or no internet capability.
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (RuntimeException ignored) {
            return true;
        }
    }
}
