// Stand-in for the captcha SDK's web bridge (com.netease.nis.captcha, obfuscated name g).
package com.netease.nis.captcha;

public class g_2 {
    /** Captcha result callback. */
    public interface b_2 {
        void onError(int code, String message);
    }
}
