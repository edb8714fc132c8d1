// Stand-in for the carrier (China Telecom) one-tap login SDK's messages (cn.com.chinatelecom.account.api.d,
// obfuscated name j).
package cn.com.chinatelecom.account.api.d;

public final class j_2 {
    /** Message of a failed host lookup. */
    public static final String q = "dns resolve failed";

    private j_2() {}
}
