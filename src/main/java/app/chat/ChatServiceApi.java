/*
 * A stateless callback for a profile change. onSuccess only logs. onError converts the code and
 * description into a readable message, then logs it and shows it as a short toast.
 */
package app.chat;

import app.route.DemoLog;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;

/**
 * The answer to a change of the own profile made from the minimalist profile page: a success is
 * logged, a failure logged and shown.
 */
public final class ChatServiceApi implements V2TIMCallback {
    private static final String TAG = "ProfileMinamalistLayout";

    @Override
    public void onSuccess() {
        DemoLog.logInfo(TAG, "modifySelfProfile success");
    }

    @Override
    public void onError(int code, String desc) {
        // The converted message takes the place of desc in both the log and the toast, with the
        // raw code kept beside it.
        String message = ErrorMessageConverter.convertIMError(code, desc);
        DemoLog.logError(TAG, "modifySelfProfile err code = " + code + ", desc = " + message);
        ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + message);
    }
}
