/*
 * Downloads and decodes an order's payee QR image for the trade orders screen, and also serves as
 * a consumer that shows a toast and refreshes that screen. execute2 checks that the requested path
 * matches the current order's QR path and refreshes the access token. It then fetches the image
 * over HTTPS with a bearer token, checking the session generation before and during the read. The
 * body is limited to 4 MiB and to PNG or JPEG, its pixel bounds are checked, and it is decoded
 * with downsampling. In accept, path serves as the toast text, not as a URL.
 */
package app.wallet.handlers;

import android.graphics.BitmapFactory;
import android.support.v4.media.c_2;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletTradeOrdersActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import app.callback.RequestContext;
import app.network.NetworkCall;
import app.trade.ApiException;
import app.trade.ApiQuote;
import app.trade.HttpClients;
import app.trade.WalletClient;
import app.trade.WalletScope;
import app.trade.WalletUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PayeeQrLoader implements ValueConsumer, NetworkCall {

    public final int mode;
    public final WalletTradeOrdersActivity activity;
    public final String path;

    public PayeeQrLoader(WalletTradeOrdersActivity activity, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void accept(Object bitmap) {
        int status = mode;
        // In this method the path field supplies the text of the toast.
        String message = path;
        WalletTradeOrdersActivity orderActivity = activity;
        JsonObject code = (JsonObject) bitmap;
        int defaultPage = WalletTradeOrdersActivity.defaultTab;
        switch (status) {
            case 0:
                ToastUtil.toastShortMessage(message);
                orderActivity.refreshData();
                break;
            default:
                ToastUtil.toastShortMessage(message);
                orderActivity.refreshData();
                break;
        }
    }

    @Override
    public Object execute2(RequestContext callContext) throws ApiException {
        int defaultPage = WalletTradeOrdersActivity.defaultTab;
        WalletClient client = (WalletClient) callContext.target;
        WalletTradeOrdersActivity host = activity;
        String orderId = host.orderId;
        OkHttpClient httpClient = HttpClients.HTTP_CLIENT;
        String url = c_2.orderPath(orderId);
        url = url + "/payee-qr";
        // Rejects a path built for another order, for example when the activity's orderId changed
        // after this loader was created.
        if (!url.equals(path)) {
            throw ApiException.badResponse("unexpected order QR path", null);
        }
        // Captures the client's generation so later checks can tell whether the session changed
        // while the request was running.
        Object state = client.currentGeneration();
        ApiQuote quote = client.refreshToken(null);

        WalletScope scope = quote.account;
        String baseUrl = scope.baseUrl;
        // A non-HTTPS account base URL, or a generation that changed during the token refresh,
        // ends the call as a cancellation.
        if (!scope.isHttps() || !client.isCurrentGeneration(state)) {
            throw ApiException.cancelled();
        }
        // A base URL with this prefix gets a user-facing error instead of a network call, unless
        // the generation has changed, in which case the call is cancelled.
        if (baseUrl.startsWith("https://wallet-mock.invalid")) {
            if (client.isCurrentGeneration(state)) {
                throw ApiException.badResponse("\u65e0\u6cd5\u663e\u793a\u6536\u6b3e\u7801\uff0c\u8bf7\u5237\u65b0\u8ba2\u5355", null);
            }
            throw ApiException.cancelled();
        }
        // The access token goes in a bearer header, and no-store asks caches not to keep the
        // image.
        Request request = new Request.Builder()
                .url(WalletUrls.walletUrl(baseUrl, url))
                .header("Authorization", "Bearer ".concat(quote.accessToken))
                .header("Cache-Control", "no-store")
                .header("Accept", "image/png,image/jpeg")
                .build();
        byte[] imageBytes;
        try {
            Response response = HttpClients.HTTP_CLIENT.newCall(request).execute();
            try {
                String contentType = response.header("Content-Type", "");
                ResponseBody body = response.body();
                // A Content-Length above 4194304 bytes is refused up front. An unknown length,
                // which OkHttp reports as -1, passes here and is capped during the read below.
                if (!response.isSuccessful() || body == null
                        || body.contentLength() > 4194304L
                        || !"image/jpeg".equals(contentType) && !"image/png".equals(contentType)) {
                    // The X-Request-Id response header is carried along with the error.
                    throw ApiException.badResponse("\u65e0\u6cd5\u663e\u793a\u6536\u6b3e\u7801\uff0c\u8bf7\u5237\u65b0\u8ba2\u5355", response.header("X-Request-Id"));
                }
                InputStream inputStream = body.byteStream();
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    // Reads at most 4 MiB and stops as soon as the session changes.
                    while ((count = inputStream.read(buffer)) != -1) {
                        if (!client.isCurrentGeneration(state)) {
                            throw ApiException.cancelled();
                        }
                        // Checked before writing, so the buffer never grows past 4194304 bytes;
                        // for example, 4190000 bytes held plus an 8192-byte read fails.
                        if (output.size() + count > 4194304) {
                            throw ApiException.badResponse("\u4e8c\u7ef4\u7801\u8fc7\u5927", null);
                        }
                        output.write(buffer, 0, count);
                    }
                    imageBytes = output.toByteArray();
                    output.close();
                } catch (Throwable throwable) {
                    try {
                        inputStream.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                inputStream.close();
            } catch (Throwable throwable) {
                try {
                    response.close();
                } catch (Throwable throwable2) {
                    throwable.addSuppressed(throwable2);
                }
                throw throwable;
            }
            response.close();
        } catch (IOException exception) {
            // I/O failures are wrapped in an ApiException that keeps the IOException as its cause.
            throw new ApiException(3, 0, null, null, null, null, (Throwable) exception);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions without allocating pixels. Undecodable data
        // leaves outWidth at -1 and fails the check below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        int width = options.outWidth;
        // The product is computed as a long to avoid int overflow; for example, 4000 x 2001 =
        // 8004000 exceeds the 8000000 limit.
        if (width < 1 || options.outHeight < 1 || (long) width * options.outHeight > 8000000L) {
            throw ApiException.badResponse("\u6536\u6b3e\u7801\u56fe\u7247\u65e0\u6548", null);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Downsample until the longer side fits within 1280 pixels.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            // The sample size doubles on each step; for example, a 3000-pixel side goes 1, then 2
            // (1500), then 4 (750), so 4 is used.
            options.inSampleSize *= 2;
        }
        // Returns the decoded bitmap, or null if BitmapFactory cannot decode the full image.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }
}
