/*
 * Resolves one host to an IP address in the background and caches the result, with an expiry time,
 * in static fields shared across the process. a(Context) starts a lookup only when no address is
 * stored and g_2.a() returns null. The task tries twice, then stores the address and an expiry 30
 * minutes ahead under the class lock. a() reads both under the same lock and returns the address
 * only before the expiry.
 */
package cn.com.chinatelecom.account.api.c;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.d.b_2;
import cn.com.chinatelecom.account.api.d.f_2;
import cn.com.chinatelecom.account.api.d.g_2;
import cn.com.chinatelecom.account.api.d.j_2;

import java.net.InetAddress;

/**
 *
 * dns缓存和解析
 */
public class c_2 {

    private static final String a = "c";

    /**
     * DNS缓存时间，默认30分钟
     */
    private static long d = 30 * 60 * 1000;

    /**
     * 缓存的过期时间
     */
    private static long c;

    /**
     * 缓存的解析结果
     */
    private static String b;

    /**
     * Returns its argument unchanged so the call can be used as an expression.
     */
    public static long a(long expireTime) {
        c = expireTime;
        return expireTime;
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms; the prefetch task adds this to the current time to get the
     * expiry.
     */
    public static long b() {
        return d;
    }

    public static String a() {
        synchronized (c_2.class) {
            // Returns null once the clock reaches the expiry. This includes the time before any
            // prefetch, while c is still 0, and the case where the d_2.a check on the stored
            // address fails.
            if (System.currentTimeMillis() < c && cn.com.chinatelecom.account.api.d.d_2.a(b)) {
                return b;
            }
            return null;
        }
    }

    //解析host
    private static String b(String host, String network, int attempt) {
        String ip;
        try {
            f_2.a(network).b(attempt);
            InetAddress inetAddress = InetAddress.getByName(host);
            ip = inetAddress.getHostAddress();
        } catch (Exception e) {
            StringBuilder errorBuilder = new StringBuilder();
            // The attempt number only picks the message prefix: 0 gives "first exception: ", any
            // other value "retry exception: ".
            if (attempt == 0) {
                errorBuilder.append("first exception: ");
            } else {
                errorBuilder.append("retry exception: ");
            }
            errorBuilder.append(e.getMessage());
            f_2.a(network).g(errorBuilder.toString());
            // Any lookup failure, including an unknown host, yields null so the caller can retry.
            ip = null;
        }
        return ip;
    }



    /**
     * Not synchronized itself; the prefetch task calls it inside the class lock together with the
     * expiry setter, so a() sees the address and expiry change together.
     */
    public static String a(String cachedHost) {
        b = cachedHost;
        return cachedHost;
    }


    public static String a(String host, String network, int attempt) {
        return b(host, network, attempt);
    }


    /**
     * 预取host
     */
    public static void a(Context context) {
        // A failed prefetch leaves b null, so a later call starts another lookup.
        if (null == b && null == g_2.a()) {
            cn.com.chinatelecom.account.api.b.e_2 taskD1 = new cn.com.chinatelecom.account.api.b.e_2() {

                @Override
                public void runTask() {
                    try {
                        String network = cn.com.chinatelecom.account.api.d.d_2.a();
                        String ip = cn.com.chinatelecom.account.api.d.d_2.a(context);
                        f_2.a(network).a(ip).c("dns").b(g_2.f(context));
                        String host = cn.com.chinatelecom.account.api.a.d_2.a(b_2.f);
                        // one retry when the first lookup fails
                        String ipAddress = c_2.a(host, network, 0);
                        if (TextUtils.isEmpty(ipAddress)) {
                            ipAddress = c_2.a(host, network, 1);
                        }
                        synchronized (c_2.class) {
                            if (!TextUtils.isEmpty(ipAddress)) {
                                c_2.a(ipAddress);
                                // With the clock at T, the expiry becomes T + 1,800,000.
                                c_2.a(c_2.b() + System.currentTimeMillis());
                                f_2.a(network).a(0).e("success");
                            } else {

                                f_2.a(network).a(80011).e(cn.com.chinatelecom.account.api.a.d_2.a(j_2.q));
                            }
                        }
                        f_2.b(network);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            };
            new cn.com.chinatelecom.account.api.b.d_2().a(taskD1);


        }
    }
}
