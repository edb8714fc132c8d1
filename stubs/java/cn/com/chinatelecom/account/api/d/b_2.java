// Stand-in for the carrier (China Telecom) one-tap login SDK's constants (cn.com.chinatelecom.account.api.d,
// obfuscated name b). The SDK's own service host is not known here: the name is empty, so a lookup of it fails.
package cn.com.chinatelecom.account.api.d;

public final class b_2 {
    /** Host name of the SDK's service. */
    public static final String f = "";

    private b_2() {}
}
