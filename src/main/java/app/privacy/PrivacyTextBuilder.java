/*
 * Builds strings for the one-tap login page from plain inputs, keeping no state: the consent
 * sentence, a Base64 token and a parsed result code.
 */
package app.privacy;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the one-tap login page: the privacy consent text, the encoded token and the
 * numeric form of an operator's result code.
 */
public final class PrivacyTextBuilder {
    private PrivacyTextBuilder() {
    }

    /**
     * The consent text: start, the protocols the page names (the operator's own for type 0, then
     * the app's), and the end; quoted in 《》 when quoted is set.
     */
    public static String build(int type, UnifyUiConfig config, String start, String end, boolean quoted) {
        StringBuilder text = new StringBuilder(start);
        // Type 0, type 1 and any other value each pick their own operator's terms title.
        String operator = type == 0 ? "中国移动认证服务条款" : type == 1 ? "中国联通认证服务协议" : "中国电信天翼账号服务条款";
        text.append(quoted ? "《" + operator + "》" : operator);
        Object own = config == null ? null : config.get("ProtocolText");
        // The app's protocol is added only when config exists and ProtocolText holds a non-empty
        // String. For example, start "A", ProtocolText "P", end "B" and quoted give A《operator
        // terms》和《P》B.
        if (own instanceof String && !TextUtils.isEmpty((String) own)) {
            text.append("和").append(quoted ? "《" + own + "》" : own);
        }
        return text.append(end).toString();
    }

    /** The token JSON as the listener receives it: Base64 of its UTF-8 bytes, on one line. */
    public static String encode(String json) {
        // The JSON becomes UTF-8 bytes first, so non-ASCII text encodes the same on every device.
        // A null json throws NullPointerException.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The operator's result code as a number, or -1 when it is not one. */
    public static int parseCode(String code) {
        try {
            // Null and text such as " 12" or "12a" all fail to parse and give -1, so -1 also
            // covers a missing code.
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
