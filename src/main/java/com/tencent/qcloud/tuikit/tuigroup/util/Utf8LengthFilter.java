package com.tencent.qcloud.tuikit.tuigroup.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * {@link InputFilter} that counts UTF-8 byte length of the existing content plus the proposed
 * replacement, dropping characters from the replacement once the {@code maxBytes} budget is
 * exceeded.
 */
public final class Utf8LengthFilter implements InputFilter {
    private final int maxBytes;

    public Utf8LengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    private static int bytesOf(int codePoint) {
        if (codePoint < 0x80) return 1;
        if (codePoint < 0x800) return 2;
        // An unpaired surrogate reaches here as its own char value, below 0x10000, and counts as 3
        // bytes.
        if (codePoint < 0x10000) return 3;
        return 4;
    }

    /**
     * Length in chars of the longest prefix of {@code src[start..end]} whose UTF-8 size
     * stays at or under {@code allowedBytes}. Surrogate pairs are taken atomically.
     */
    public static int charsThatFit(CharSequence src, int start, int end, int allowedBytes) {
        int bytes = 0;
        int offset = start;
        while (offset < end) {
            int cp = Character.codePointAt(src, offset);
            int charCount = Character.charCount(cp);
            // Stops before a surrogate pair whose low half lies past end, so a pair is never split
            // at the range edge.
            if (offset + charCount > end) break;
            int cpBytes = bytesOf(cp);
            if (bytes + cpBytes > allowedBytes) break;
            bytes += cpBytes;
            offset += charCount;
        }
        return offset - start;
    }

    /** Byte length of {@code s} when encoded as UTF-8. Surrogate pairs count as 4 bytes total. */
    public static int utf8Length(CharSequence s) {
        if (s == null) return 0;
        int bytes = 0;
        int i = 0;
        while (i < s.length()) {
            int cp = Character.codePointAt(s, i);
            bytes += bytesOf(cp);
            i += Character.charCount(cp);
        }
        return bytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        int existingBytes = utf8Length(dest);
        int replacedBytes = utf8Length(dest.subSequence(dstart, dend));
        // The budget excludes the span being replaced. For example, a max of 10 with 8 bytes in
        // dest, replacing 2 of them, leaves 4.
        int allowedBytes = maxBytes - (existingBytes - replacedBytes);

        // A zero or negative budget keeps no chars, so an empty sequence is returned and the input
        // is rejected.
        int keptChars = charsThatFit(source, start, end, allowedBytes);
        if (keptChars == end - start) {
            // Null tells the InputFilter contract to keep the original source as typed.
            return null;  // accept whole source
        }
        return source.subSequence(start, start + keptChars);
    }
}
