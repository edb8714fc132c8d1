/*
 * Static helpers that each fold a short chain of calls into one. Several append to a caller's
 * StringBuilder, then log or return its whole text, so the builder still holds that text
 * afterwards. Others build single-entry maps, read a lexer character at a summed index, or
 * configure a dialog. No helper keeps state between calls.
 */
package cn.com.chinatelecom.account.api.c;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.parser.JSONLexerBase;
import com.alibaba.fastjson.parser.JSONScanner;
import com.huawei.hms.support.log.HMSLog;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.umeng.commonsdk.debug.UMLogUtils;
import com.umeng.commonsdk.debug.UMRTLog;
import com.vivo.push.util.p_2;

import app.ui.dialog.DialogCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

// Shared helpers for string building, logging and small setup steps.
public abstract class i_2 {
    public static boolean A(String path) {
        return new File(path).exists();
    }

    /**
     * Mutates the passed builder by appending the message, then logs all of the builder's text
     * under tag; a null message appends "null".
     */
    public static void B(Exception e, StringBuilder b, String tag) {
        b.append(e.getMessage());
        com.meizu.cloud.a.a_2.c(tag, b.toString());
    }

    public static void C(Exception e, StringBuilder b, String tag) {
        b.append(e.getMessage());
        p_2.a(tag, b.toString());
    }

    /**
     * Reads the character at offset + start + delta; for example, 10 + 2 + 1 reads index 13.
     */
    public static char a(int offset, int start, int delta, JSONLexerBase lexer) {
        return lexer.charAt(offset + start + delta);
    }

    public static char b(int offset, int start, int delta, JSONScanner scanner) {
        return scanner.charAt(offset + start + delta);
    }

    /**
     * Appends the sum before the suffix and returns the sum: base 5, delta 3 and suffix "px"
     * append "8px" and return 8.
     */
    public static int c(String suffix, int base, int delta, StringBuilder builder) {
        int sum = base + delta;
        builder.append(sum);
        builder.append(suffix);
        return sum;
    }

    public static Intent d(String action) {
        Intent i = new Intent();
        i.setAction(action);
        return i;
    }

    /**
     * Sets the title from a string resource, then the width, and returns the result of the chained
     * calls.
     */
    public static TUIKitDialog e(Context context, int titleRes, TUIKitDialog dialog, float width) {
        return dialog.setTitle(context.getString(titleRes)).setDialogWidth(width);
    }

    /**
     * builder() runs before both cancel flags are set on its result.
     */
    public static TUIKitDialog f(TUIKitDialog dialog, boolean cancelable, boolean outside) {
        return dialog.builder().setCancelable(cancelable).setCancelOutside(outside);
    }

    /**
     * Stores data under id, then returns column boxed; the return value does not depend on the
     * map.
     */
    public static Integer g(int data, HashMap map, Integer id, int column) {
        map.put(id, data);
        return column;
    }

    /**
     * Drops start characters from the front and trim from the end: "abcdef" with start 1 and trim
     * 2 gives "bcd". It throws when start exceeds length minus trim.
     */
    public static String h(int trim, int start, String str) {
        return str.substring(start, str.length() - trim);
    }

    /**
     * 3, 4 and ":" give "3:4".
     */
    public static String i(long a, long b, String sep) {
        return a + sep + b;
    }

    /**
     * sep comes first: n = 5 and sep "#" give "#5".
     */
    public static String j(long n, String sep) {
        return new StringBuilder(sep).append(n).toString();
    }

    public static String k(Context context, int r, StringBuilder b) {
        b.append(context.getString(r));
        return b.toString();
    }

    public static String l(Exception e, StringBuilder b) {
        b.append(e.getMessage());
        return b.toString();
    }

    public static String m(Object o, String msg) {
        return new StringBuilder(msg).append(o).toString();
    }

    public static String n(String url, StringBuilder b) {
        b.append(UMLogUtils.makeUrl(url));
        return b.toString();
    }

    public static HashMap o(Class klass, DialogCallback value) {
        HashMap m = new HashMap();
        m.put(klass, value);
        return m;
    }

    public static HashMap p(String key, String value) {
        HashMap m = new HashMap();
        m.put(key, value);
        return m;
    }

    /**
     * Copies s before wrapping it, so later changes to s do not show in the result, and the result
     * rejects writes.
     */
    public static Map q(HashMap s) {
        return Collections.unmodifiableMap(new HashMap(s));
    }

    /**
     * suffix is the log tag; the message is prefix followed by v.
     */
    public static void r(int v, String prefix, String suffix) {
        HMSLog.i(suffix, new StringBuilder(prefix).append(v).toString());
    }

    public static void s(int v, String prefix, String mid, String suffix) {
        ToastUtil.toastShortMessage(new StringBuilder(prefix).append(v).append(mid).append(suffix).toString());
    }

    /**
     * Resolves the theme attribute to a color resource id, then reads that color.
     */
    public static void t(Context context, int attr, Resources resources, TextView view) {
        view.setTextColor(resources.getColor(TUIThemeManager.getAttrResId(context, attr)));
    }

    /**
     * Appends the exception itself, meaning its toString with the class name, unlike v, which
     * appends only getMessage.
     */
    public static void u(Exception e, String prefix, String suffix) {
        Log.e(suffix, new StringBuilder(prefix).append(e).toString());
    }

    public static void v(Exception e, StringBuilder sb, String suffix) {
        sb.append(e.getMessage());
        HMSLog.e(suffix, sb.toString());
    }

    /**
     * The message is prefix, v, mid and suffix in that order; suffix2 is the tag.
     */
    public static void w(String prefix, String mid, int v, String suffix, String suffix2) {
        TUIChatLog.e(suffix2, new StringBuilder(prefix).append(v).append(mid).append(suffix).toString());
    }

    /**
     * mid is the log tag; the throwable's toString follows prefix.
     */
    public static void x(String prefix, String mid, Throwable v) {
        Log.e(mid, new StringBuilder(prefix).append(v).toString());
    }

    public static void y(StringBuilder sb, Throwable v, String suffix) {
        sb.append(v.getMessage());
        UMRTLog.e(suffix, sb.toString());
    }

    /**
     * Same steps as B, limited to JSONException.
     */
    public static void z(JSONException e, StringBuilder sb, String suffix) {
        sb.append(e.getMessage());
        com.meizu.cloud.a.a_2.c(suffix, sb.toString());
    }

}
