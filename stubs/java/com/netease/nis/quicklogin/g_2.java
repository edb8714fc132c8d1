// Stand-in for the one-tap login SDK's request state (com.netease.nis.quicklogin, obfuscated name g).
package com.netease.nis.quicklogin;

public class g_2 {
    /** Start time of the last request, in epoch milliseconds. */
    public static long r;
    /** The config of the current request. */
    public c_2 c;
    /** Key of the token request. */
    public String f;
    /** Key of the masked-number request. */
    public String g;
}
