// Stand-in for the carrier (China Telecom) one-tap login SDK's string table (cn.com.chinatelecom.account.api.a,
// obfuscated name d): the SDK's hidden strings are not decoded here; a value is given back as it is stored.
package cn.com.chinatelecom.account.api.a;

public final class d_2 {
    private d_2() {}

    public static String a(String stored) {
        return stored;
    }
}
