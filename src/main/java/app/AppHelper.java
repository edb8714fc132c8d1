/*
 * Static helpers shared across the app: price formatting, one-time setup of the Umeng analytics
 * and crash SDK behind a stored consent flag, ZXing QR bitmap rendering, bridges that suspend a
 * coroutine on RxJava sources, and session storage. restoreLogin writes the Hawk entries and
 * "fastChat" preferences that logout blanks, and both reset the wallet API client, so a key added
 * to one usually belongs in the other. The initialized flag makes initUmeng run its body once per
 * process.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import app.util2.CommonUtils;
import app.network.WalletManager;
import app.wallet.handlers.WalletLoader;


import com.chen.database.entity.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.bean.UserInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.SingleSource;

import java.text.DecimalFormat;
import java.util.EnumMap;

import range.IntRange;



import kotlin.coroutines.Continuation;

public abstract class AppHelper {
    public static Context appContext;
    /**
     * Written only inside synchronized initUmeng; volatile so the early-return check sees the
     * latest value.
     */
    public static volatile boolean initialized = false;

    /**
     * Rounds to two decimals and drops a ".00" tail: 12.5 gives "$12.50", 12.0 gives "$12", and
     * -3.0 gives "$-3".
     */
    public static String formatPrice(double price) {
        var df = new DecimalFormat("0.00");
        var result = df.format(price);
        if (result.endsWith(".00")) result = result.substring(0, result.length() - 3);
        return "$" + result;
    }

    /**
     * Records consent as granted in "wq_umeng" preferences, writing only when the flag is not
     * already true, then always proceeds to initUmeng.
     */
    public static void initPolicy(Context context) {
        var applicationContext = context.getApplicationContext();
        if (!applicationContext.getSharedPreferences("wq_umeng", Context.MODE_PRIVATE).getBoolean("policy_granted", false)) {
            applicationContext.getSharedPreferences("wq_umeng", Context.MODE_PRIVATE).edit().putBoolean("policy_granted", true).apply();
        }
        initUmeng(applicationContext);
    }

    public static synchronized void initUmeng(Context context) {
        if (initialized) return;
        // Set before any SDK call, so if one of them throws, later calls still return early and
        // never retry.
        initialized = true;
        UMConfigure.submitPolicyGrantResult(context, true);
        // Collection switches and the crash callback are set before UMConfigure.init so they are
        // in place when init runs.
        UMConfigure.enableImeiCollection(false);
        UMConfigure.enableImsiCollection(false);
        UMConfigure.enableIccidCollection(false);
        UMConfigure.enableWiFiMacCollection(false);
        UMConfigure.enableAplCollection(false);
        UMCrash.registerUMCrashCallback(new WalletLoader(0x10));
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "official", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMCrash.setAppVersion("2.21", "release", String.valueOf(2026120106));
    }


    /**
     * Set matrix bits become black pixels and the rest white; any non-WriterException failure from
     * encode is wrapped so callers handle one checked type.
     */
    public static Bitmap createQrBitmap(String content, BarcodeFormat format, int width, int height, EnumMap<EncodeHintType, ?> hints) throws WriterException {
        BitMatrix bm;
        try {
            bm = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException writerException) {
            throw writerException;
        } catch (Exception ex) {
            throw new WriterException(ex);
        }
        // Dimensions are read from the matrix rather than the requested width and height, since
        // the two can differ.
        var w = bm.getWidth();
        var h = bm.getHeight();
        var pixels = new int[w * h];

        for (var y = 0; y < h; ++y) {
            // Row-major layout: with w = 200, pixel (5, 2) lands at index 2 * 200 + 5 = 405.
            var offset = y * w;
            for (var x = 0; x < w; ++x) {
                pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        var bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stride w matches the row layout built above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Suspends until the Single emits and returns its value, or the suspension marker if the
     * coroutine suspended.
     */
    public static Object awaitSingle(SingleSource $this$awaitSingleOrNull, Continuation $completion) {
        return kotlinx.coroutines.rx3.RxAwaitKt.await($this$awaitSingleOrNull, $completion);
    }

    public static final Object awaitCompletable(Completable $this$await, Continuation $completion) {
            // The suspension marker is passed through; any other outcome returns Unit.
            return kotlinx.coroutines.rx3.RxAwaitKt.await($this$await, $completion);
        }

    /**
     * Acts only when the IM SDK already has a logged-in user whose app id and IM id match this
     * user; otherwise it writes nothing and returns false. The password is kept only when
     * fillPassword is true, otherwise stored as an empty string.
     */
    public static boolean restoreLogin(User user, boolean fillPassword) {
        boolean logined = TUILogin.isUserLogined();
        if (!logined || TUILogin.getSdkAppId() != user.imAppId || !TextUtils.equals(user.imId, TUILogin.getLoginUser()))
            return false;
        Hawk.put("KEY_LAST_LOGIN_TYPE", user.loginType);
        Hawk.put("KEY_LAST_ACCOUNT", user.loginName);
        Hawk.put("KEY_LAST_PASSWORD", fillPassword ? user.loginPassword : "");
        Hawk.put("KEY_SERVICE_ID", user.serviceId);
        // A zero or negative id leaves any earlier KEY_TENCENT_APP_ID in place.
        if (user.imAppId > 0) Hawk.put("KEY_TENCENT_APP_ID", user.imAppId);
        SharedPreferences.Editor userIdEditor = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE).edit();
        userIdEditor.putString("KEY_CUSTOM_USER_ID", user.userId);
        // commit writes synchronously, so the user id and token are stored before the API client
        // reset below.
        userIdEditor.commit();
        SharedPreferences.Editor tokenEditor = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE).edit();
        tokenEditor.putString("http_token", user.httpToken);
        tokenEditor.commit();
        WalletManager manager = WalletManager.instance;
        if (manager != null) manager.apiClient.reset();
        Hawk.put("USER_PHONE", user.userPhone);
        Hawk.put("USER_EMAIL", user.userEmail);
        UserInfo.getInstance().setLoginState(user.imId, user.imUserSig, true, true);
        return true;
    }

    /**
     * Clamps into the inclusive range: coerceIn(15, 0, 10) gives 10, coerceIn(-2, 0, 10) gives 0;
     * equal bounds return that bound.
     */
    public static int coerceIn(int v, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        return v < minimumValue ? minimumValue : v > maximumValue ? maximumValue : v;
    }

    // Clears the stored session data; does nothing while the IM user is still logged in.
    public static void logout() {
        var logined = TUILogin.isUserLogined();
        if (logined) return;
        WalletManager manager = WalletManager.instance;
        if (manager != null) manager.apiClient.reset();
        // Values are overwritten with empty strings rather than removed, and the KEY_LAST_*
        // entries written at login are kept.
        UserInfo.getInstance().cleanUserInfo();
        SharedPreferences.Editor tokenEditor = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE).edit();
        tokenEditor.putString("http_token", "");
        tokenEditor.commit();
        SharedPreferences.Editor userIdEditor = CommonUtils.fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE).edit();
        userIdEditor.putString("KEY_CUSTOM_USER_ID", "");
        userIdEditor.commit();
        Hawk.put("USER_PHONE", "");
        Hawk.put("USER_EMAIL", "");
    }
    
    // Range from `from` up to but excluding `to`; empty when `to` is Integer.MIN_VALUE.
    public static IntRange untilRange(int from, int to) {
        // The guard avoids to - 1 overflowing; untilRange(2, 5) gives IntRange(2, 4, 1).
        return to <= Integer.MIN_VALUE ? IntRange.EMPTY : new IntRange(from, to - 1, 1);
    }
}
