/*
 * Tracks one picked image, its thumbnail and its uploaded URL with expiry, and counts resets in
 * generation. upload starts an optional thumbnail request and then the upload task, handing each
 * one the generation current at the start and the onUpdate callback. reset clears everything and
 * bumps generation, so results from an earlier upload carry a value that no longer equals the
 * field.
 */
package app.wallet.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.b_2;

import app.network.WalletManager;
import app.notice.WalletAsyncTask;

/** 图片选择与上传状态。 */
public final class ImagePicker {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Uri imageUri;
    public String mediaPath;
    public b_2 message;
    public long expireTime;
    public String mediaUrl;
    public boolean uploading;
    public Bitmap thumbnail;
    public int generation;

    public static void openImagePicker(WalletBaseActivity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            // A device with no app that answers ACTION_GET_CONTENT for images gets a toast instead
            // of a crash.
            ToastUtil.toastShortMessage("未找到可用的图片选择器");
        }
    }

    public final void reset() {
        // generation is incremented before the fields are cleared, so the generation captured by
        // an upload still running no longer matches.
        generation++;
        if (message != null) {
            handler.removeCallbacks(message);
        }
        message = null;
        imageUri = null;
        mediaPath = null;
        mediaUrl = null;
        expireTime = 0;
        uploading = false;
        thumbnail = null;
    }

    public final boolean canSend() {
        // Sending is allowed only when an image is chosen, no upload is running and no unexpired
        // URL is cached.
        return imageUri != null && !uploading && cachedUrl() == null;
    }

    public final String cachedUrl() {
        // After reset expireTime is 0, so this returns null until a later expiry time is stored.
        return expireTime > WalletManager.getInstance().apiClient.serverTimeMillis() ? mediaUrl : null;
    }

    public final void upload(WalletBaseActivity activity, SignedRequester requester, Runnable onUpdate) {
        Uri uri = imageUri;
        if (uri == null || uploading) {
            return;
        }
        int currentGeneration = generation;
        String path = mediaPath;
        uploading = true;
        // onUpdate runs after uploading is set, so the UI it refreshes already sees the upload as
        // running.
        onUpdate.run();
        // The thumbnail request runs only when no bitmap is held. The upload request below is
        // issued in both cases.
        if (thumbnail == null) {
            WalletManager.getInstance().request(new MultiTaskCallback(activity, uri, 15), new ActivityRefreshListener(activity), new WalletDispatcher(this, currentGeneration, onUpdate, 2));
        }
        WalletManager.getInstance().request(new WalletAsyncTask(activity, uri, requester, path), new ActivityRefreshListener(activity), new WalletOperationCallback(currentGeneration, 1, this, onUpdate, activity));
    }

}
