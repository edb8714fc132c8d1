// Stand-in for the carrier (China Telecom) one-tap login SDK's network helpers (cn.com.chinatelecom.account.api.d,
// obfuscated name d).
package cn.com.chinatelecom.account.api.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class d_2 {
    private d_2() {}

    /** Whether the text is an IPv4 address. */
    public static boolean a(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** A new id for one network trace. */
    public static String a() {
        return java.util.UUID.randomUUID().toString();
    }

    /** The device's first non-loopback IPv4 address, or "" when it has none. */
    public static String a(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable
        }
        return "";
    }

    /** The type name of the active network, or "" when offline. */
    public static String b(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}
