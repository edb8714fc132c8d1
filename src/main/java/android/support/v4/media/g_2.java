/*
 * Static string helpers with no state; the class cannot be instantiated. Joins that end in a
 * String return finished text. v, w and x instead return a StringBuilder for the caller to keep
 * appending to. trimmedText reads a text field's current text and strips it.
 */
package android.support.v4.media;

import android.widget.TextView;

/**
 * Small string helpers shared by many screens: text joins and the trimmed text of an input.
 */
public final class g_2 {

    private g_2() {
    }

    /** a + b. */
    public static String B(String a, Object b) {
        // A null Object part is joined as the text "null", as in every join here: B("Sum: ", null)
        // gives "Sum: null".
        return a + b;
    }

    /** a + b + c. */
    public static String C(String a, Object b, String c) {
        return a + b + c;
    }

    /** prefix + n + suffix, e.g. (3, "仍有 ", " 笔未确认") gives "仍有 3 笔未确认". */
    public static String f(long n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** The input's text with leading and trailing spaces removed; "" for no text. */
    public static String trimmedText(TextView input) {
        CharSequence text = input.getText();
        // String.trim drops every leading and trailing character up to U+0020, so tabs and line
        // breaks go too; a null text gives "".
        return text == null ? "" : text.toString().trim();
    }

    /** a + b. */
    public static String k(Object a, String b) {
        return a + b;
    }

    /** a + b + c. */
    public static String l(Object a, String b, Object c) {
        return a + b + c;
    }

    /** a + b + c + d. */
    public static String m(String a, Object b, String c, Object d) {
        return a + b + c + d;
    }

    /** a + b + c + d + e. */
    public static String n(String a, Object b, String c, Object d, String e) {
        return a + b + c + d + e;
    }

    /** Appends a, then b, to the builder and returns its text. */
    public static String q(StringBuilder builder, Object a, String b) {
        // The builder keeps what it held before and is changed in place. If it already holds "x",
        // q(builder, 1, "y") gives "x1y".
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    /** prefix + v + suffix. */
    public static String s(int v, String prefix, String suffix) {
        return prefix + v + suffix;
    }

    /** A builder that starts with s. */
    public static StringBuilder v(String s) {
        // A null s throws NullPointerException here, unlike w, whose first part goes through
        // append and turns null into "null".
        return new StringBuilder(s);
    }

    /** A builder that starts with a + b, for more appends. */
    public static StringBuilder w(Object a, String b) {
        StringBuilder builder = new StringBuilder();
        builder.append(a);
        builder.append(b);
        return builder;
    }

    /** A builder that starts with a + b + c, for more appends. */
    public static StringBuilder x(String a, Object b, String c) {
        // As in v, a null a throws NullPointerException, while a null b is appended as "null".
        StringBuilder builder = new StringBuilder(a);
        builder.append(b);
        builder.append(c);
        return builder;
    }
}
