// Stand-in for the one-tap login SDK's request config (com.netease.nis.quicklogin, obfuscated name c); the carrier
// service is not available here, so its requests answer with an error.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class c_2 {
    /** The application context. */
    public Context a;
    /** The business token of the request. */
    public String c;

    /** The carrier client that serves this config. */
    public Carrier a() {
        return new Carrier();
    }

    public static final class Carrier {
        /** Token request. */
        public void b(Context context, String key, String token, QuickLoginTokenListener listener) {
            if (listener != null) {
                listener.onGetTokenError(token, QuickLogin.NOT_AVAILABLE, QuickLogin.NOT_AVAILABLE_MESSAGE);
            }
        }

        /** Masked-number request. */
        public void c(String key, QuickLoginPreMobileListener listener) {
            if (listener != null) {
                listener.onGetMobileNumberError(key, QuickLogin.NOT_AVAILABLE_MESSAGE);
            }
        }
    }
}
