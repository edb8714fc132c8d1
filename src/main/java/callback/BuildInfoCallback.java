/*
 * Reports the result of a build-info call by logging success, or the error code and description,
 * under the TIMAppService tag. Nothing else reacts to the result.
 */
package callback;

import android.util.Log;

import com.tencent.imsdk.v2.V2TIMValueCallback;

/**
 * Logs the outcome of handing the device's build information to the IM SDK.
 */
public class BuildInfoCallback implements V2TIMValueCallback<Object> {
    @Override
    public void onSuccess(Object result) {
        Log.i("TIMAppService", "setBuildInfo success");
    }

    @Override
    public void onError(int code, String desc) {
        Log.e("TIMAppService", "setBuildInfo code = " + code + ", desc = " + desc);
    }
}
