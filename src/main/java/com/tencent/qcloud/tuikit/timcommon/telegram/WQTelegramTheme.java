/*
 * Supplies the chat UI colours and the signed-in state of the screen chrome. Fixed ARGB constants
 * sit next to getters that resolve colour resources through ContextCompat for the given Context.
 * The incoming-bubble getters prefer the current WQChatStyle palette and fall back to a resource
 * colour. Signed-in chrome depends on a restoring flag set by callers and on a count of open
 * sign-in screens, which callers raise and lower in begin/end pairs.
 */
package com.tencent.qcloud.tuikit.timcommon.telegram;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.R;

public final class WQTelegramTheme {
    /**
     * Set through setSessionRestoring so signed-in chrome can show before TUILogin reports a
     * login; volatile so a write on one thread is seen by readers on others.
     */
    private static volatile boolean sessionRestoring;

    /**
     * Number of sign-in screens currently open; any value above 0 hides signed-in chrome, and it
     * is changed only in the synchronized begin/end methods.
     */
    private static int signInScreenDepth;

    public static final int NAV_BAR = 0xfff7f7f7;
    public static final int BACKGROUND = 0xffefeff4;
    public static final int SURFACE = 0xffffffff;
    public static final int TEXT = 0xff000000;
    public static final int SUBTEXT = 0xff6d6d72;
    public static final int MUTED = 0xff8e8e93;
    public static final int ACCENT = 0xff3390ec;
    public static final int GOOD = 0xff34c759;
    public static final int WARN = 0xffff9500;
    public static final int ERROR = 0xffff3b30;
    public static final int DISABLED = 0xffc7c7cc;
    public static final int SOFT = 0xffeeeef0;
    public static final int LINE = 0xffdcdce0;
    public static final int HAIRLINE = 0xffc8c7cc;

    public static final int BADGE_MUTED = 0xffc7c7cc;

    private WQTelegramTheme() {
    }

    public static int bar(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_bar);
    }

    public static int background(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_bg);
    }

    public static int card(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_card);
    }

    public static int text(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_text);
    }

    public static int subtext(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_subtext);
    }

    public static int muted(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_muted);
    }

    public static int accent(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_accent);
    }

    public static int disabled(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_disabled);
    }

    public static int line(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_line);
    }

    public static int hairline(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_hairline);
    }

    public static int badgeMuted(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_badge_muted);
    }

    public static int switchOff(Context context) {
        return ContextCompat.getColor(context, R.color.wq_tg_switch_off);
    }

    public static int incomingBubble(Context context) {
        int c = WQChatStyle.currentPalette(context).incomingBubble;
        // A palette value of 0 counts as unset, so the resource colour is used; a palette
        // therefore cannot choose fully transparent black for this slot.
        return c != 0 ? c : ContextCompat.getColor(context, R.color.wq_tg_bubble_in);
    }

    public static int incomingText(Context context) {
        int c = WQChatStyle.currentPalette(context).incomingText;
        return c != 0 ? c : ContextCompat.getColor(context, R.color.wq_tg_text_in);
    }

    public static int incomingMeta(Context context) {
        int c = WQChatStyle.currentPalette(context).incomingMeta;
        return c != 0 ? c : ContextCompat.getColor(context, R.color.wq_tg_meta_in);
    }

    public static void setSessionRestoring(boolean restoring) {
        sessionRestoring = restoring;
    }

    public static boolean isSignedInChrome() {
        // Example: logged in with one sign-in screen open gives false; not logged in but
        // restoring, with no sign-in screen open, gives true.
        return (TUILogin.isUserLogined() || sessionRestoring) && signInScreenDepth == 0;
    }

    /**
     * Each call needs a matching endSignInScreen; nested sign-in screens add up, so chrome returns
     * only after the last one ends.
     */
    public static synchronized void beginSignInScreen() {
        signInScreenDepth++;
    }

    public static synchronized void endSignInScreen() {
        // Clamped so an extra end leaves the count at 0; a negative count would fail the == 0 test
        // and keep signed-in chrome hidden.
        signInScreenDepth = Math.max(0, signInScreenDepth - 1);
    }
}
