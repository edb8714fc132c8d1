// Stand-in for the one-tap login SDK's state holder (com.netease.nis.quicklogin, obfuscated name f).
package com.netease.nis.quicklogin;

public final class f_2 {
    public static final g_2 a = new g_2();

    private f_2() {}
}
