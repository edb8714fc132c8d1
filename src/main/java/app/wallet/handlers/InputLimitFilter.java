/*
 * An Android InputFilter with two behaviours chosen by mode: a length cap measured in Unicode code
 * points, or a filter that strips every non-digit from inserted text.
 */
package app.wallet.handlers;

import android.text.InputFilter;
import android.text.Spanned;

import com.calviro.im.wallet.ui.WalletRedPacketSendActivity;

public final class InputLimitFilter implements InputFilter {

    public final int mode;

    public InputLimitFilter(int mode) {
        this.mode = mode;
    }

    // Mode 0 caps the text at 120 code points; otherwise only digits are kept.
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int fieldType = mode;
        switch (fieldType) {
            case 0:
                int maxNote = WalletRedPacketSendActivity.KIND_NONE;
                int maxChars = 120;
                // Counts code points rather than chars, so a surrogate-pair character such as an
                // emoji counts as one toward the limit.
                int currentLength = dest.toString().codePointCount(0, dest.length());
                int removedLength = dest.subSequence(dstart, dend).toString().codePointCount(0, dend - dstart);
                // Room left once the replaced range is removed; for example, 118 existing code
                // points with 2 being replaced gives 120 - 116 = 4.
                int allowed = maxChars - (currentLength - removedLength);
                String inserted = source.subSequence(start, end).toString();
                if (inserted.codePointCount(0, inserted.length()) > allowed) {
                    if (allowed <= 0) {
                        return "";
                    }
                    // offsetByCodePoints keeps the cut from splitting a surrogate pair; for
                    // example, with 4 allowed, inserting "abcdef" keeps "abcd".
                    return inserted.substring(0, inserted.offsetByCodePoints(0, allowed));
                }
                // Returning null tells the framework to accept the inserted text unchanged.
                return null;
            default:
                StringBuilder builder = new StringBuilder();
                for (int index = start; index < end; index++) {
                    char character = source.charAt(index);
                    if (character >= '0' && character <= '9') {
                        builder.append(character);
                    }
                }
                // Returns null when every char was a digit, so unchanged input is not replaced;
                // for example, "12a3" yields "123".
                return builder.length() != end - start ? builder.toString() : null;
        }
    }
}
