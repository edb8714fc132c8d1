/*
 * Keeps the chat area's visual style and its light, dark or follow-system appearance mode, both
 * stored as strings in one SharedPreferences file and cached in static fields after the first
 * successful read. Integer style and mode ids are indexes into parallel arrays of identifiers,
 * titles, summaries and palettes, and the range checks map out-of-range ids to the first entry.
 * setCurrentStyle writes the preference, updates the cache and, only on a real change, runs the
 * registered listeners on the main thread. setAppearanceMode instead increments a generation
 * counter that callers can compare. Palette lookups choose the day or night table from the
 * context's resolved configuration.
 */
package com.tencent.qcloud.tuikit.timcommon.telegram;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.tuicore.ServiceInitializer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话聊天区的样式状态。
 *
 * 会话视觉样式和浅/深/跟随系统外观模式共用同一份持久化偏好；
 * 每套调色板携带四角背景色、图案色与气泡配色。
 */
public final class WQChatStyle {

    /**
     * Style ids double as array indexes into IDENTIFIERS, TITLES, SUMMARIES, PALETTES and
     * NIGHT_PALETTES, so those arrays must stay in this order, and normalize relies on MINT being
     * the lowest id and GRAY the highest.
     */
    public static final int MINT = 0;
    public static final int SKY = 1;
    public static final int DAWN = 2;
    public static final int SUNSET = 3;
    public static final int LAKE = 4;
    public static final int GRAY = 5;

    /**
     * Mode ids index APPEARANCE_VALUES and APPEARANCE_TITLES; the range checks rely on LIGHT being
     * the lowest and SYSTEM the highest.
     */
    public static final int APPEARANCE_LIGHT = 0;
    public static final int APPEARANCE_DARK = 1;
    public static final int APPEARANCE_SYSTEM = 2;

    /**
     * INCOMING_TEXT is also the self-bubble text colour used by the five-argument Palette
     * constructor.
     */
    public static final int INCOMING_BUBBLE = 0xFFFFFFFF;
    public static final int INCOMING_TEXT = 0xFF111111;
    public static final int INCOMING_META = 0xFF98A2AA;
    public static final int ACCENT = 0xFF3390EC;

    /**
     * getCurrentStyle walks this array to match the stored identifier, so every style that should
     * be selectable must appear here.
     */
    public static final int[] ALL_STYLES = {
            MINT,
            SKY,
            DAWN,
            SUNSET,
            LAKE,
            GRAY,
    };
    public static final int[] ALL_APPEARANCES = {
            APPEARANCE_LIGHT,
            APPEARANCE_DARK,
            APPEARANCE_SYSTEM,
    };

    /**
     * One preference file holds both the style key and the appearance key.
     */
    public static final String PREFERENCES = "wq_telegram_ui";
    public static final String PREFERENCE_KEY = "wuquan_chat_style";
    public static final String APPEARANCE_KEY = "wuquan_appearance_mode";
    /**
     * Stored form of each mode, indexed by mode id; renaming an entry makes previously saved
     * values unmatched, and those then read back as light.
     */
    private static final String[] APPEARANCE_VALUES = {"light", "dark", "system"};
    private static final String[] APPEARANCE_TITLES = {"浅色", "深色", "跟随系统"};
    /**
     * Stored form of each style, indexed by style id; an unmatched stored value reads back as
     * MINT.
     */
    private static final String[] IDENTIFIERS = {
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
    };
    private static final String[] TITLES = {
            "A 薄荷森林",
            "B 晴空蓝",
            "C 57 晨曦",
            "D 落日橘粉",
            "E 湖水青",
            "F 素雅灰白",
    };
    private static final String[] SUMMARIES = {
            "清新的黄绿色，经典浅绿气泡",
            "明亮的天蓝色，浅绿气泡",
            "品牌青紫渐变，淡紫气泡",
            "温暖的杏粉色，奶油色气泡",
            "安静的湖水青，淡绿气泡",
            "干净的灰白底色，经典亮绿气泡",
    };
    /**
     * Seven entries, so senderNameColor picks one with hash % 7; the night array must keep the
     * same length and order.
     */
    private static final int[] SENDER_NAME_COLORS = {
            0xFFD5634A,
            0xFF3D9A47,
            0xFFAB5ACB,
            0xFF3B88C3,
            0xFF2E9A9A,
            0xFFC4568A,
            0xFFC98A19,
    };
    /** Night variants, index-aligned with {@link #SENDER_NAME_COLORS}. */
    private static final int[] SENDER_NAME_COLORS_NIGHT = {
            0xFFFF8E70,
            0xFF7FD487,
            0xFFD69BF0,
            0xFF72B7F0,
            0xFF6DD3D0,
            0xFFF287B5,
            0xFFF1BA54,
    };

    /**
     * Copy-on-write lets runListeners iterate over a snapshot while listeners add or remove
     * themselves, with no ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<Runnable> LISTENERS =
            new CopyOnWriteArrayList<>();

    /**
     * Process-wide caches of the stored values; -1 means not read yet.
     * The generation is incremented each time the appearance mode changes.
     */
    private static int cachedStyle = -1;
    private static int cachedAppearance = -1;
    /**
     * Read through the synchronized getter and written only inside the class lock in
     * setAppearanceMode.
     */
    private static int appearanceGeneration = 0;

    /**
     * 每套样式的完整 palette。pattern 为 0 的样式表示“纯色聊天底”，不画图案。
     */
    public static final class Palette {

        /** 四角背景色。 */
        public final int[] corners;
        /** ARGB pattern 线条色；纯色样式为 0。 */
        public final int pattern;
        /**
         * Fill, text and time/status colours of the user's own bubbles.
         */
        public final int selfBubble;
        public final int selfBubbleText;
        public final int selfBubbleMeta;
        /** 系统/日期 pill 的底色。 */
        public final int servicePill;
        /**
         * These stay 0 for palettes built with the five- or six-argument constructors, which
         * covers day styles A to E and night styles A to E; only the two plain palettes for F set
         * them.
         */
        public final int incomingBubble;
        public final int incomingText;
        public final int incomingMeta;

        /**
         * Delegates with INCOMING_TEXT as the self-bubble text colour and zero incoming colours.
         */
        public Palette(
                final int[] corners,
                final int pattern,
                final int selfBubble,
                final int selfBubbleMeta,
                final int servicePill
        ) {
            this(corners, pattern, selfBubble, selfBubbleMeta, servicePill, INCOMING_TEXT);
        }

        /**
         * Delegates with all three incoming colours set to 0.
         */
        public Palette(
                final int[] corners,
                final int pattern,
                final int selfBubble,
                final int selfBubbleMeta,
                final int servicePill,
                final int selfBubbleText
        ) {
            this(
                    corners,
                    pattern,
                    selfBubble,
                    selfBubbleMeta,
                    servicePill,
                    selfBubbleText,
                    0,
                    0,
                    0
            );
        }

        /**
         * Keeps the corners array reference as given, so later writes to that array show through
         * this palette.
         */
        public Palette(
                final int[] corners,
                final int pattern,
                final int selfBubble,
                final int selfBubbleMeta,
                final int servicePill,
                final int selfBubbleText,
                final int incomingBubble,
                final int incomingText,
                final int incomingMeta
        ) {
            this.corners = corners;
            this.pattern = pattern;
            this.selfBubble = selfBubble;
            this.selfBubbleText = selfBubbleText;
            this.selfBubbleMeta = selfBubbleMeta;
            this.servicePill = servicePill;
            this.incomingBubble = incomingBubble;
            this.incomingText = incomingText;
            this.incomingMeta = incomingMeta;
        }

        /**
         * Compares every corner with the first; a plain palette's four identical corners give
         * true, which makes the wallpaper drawable skip its gradient bitmap.
         */
        public boolean isSolid() {
            for (int i = 1; i < corners.length; i++) {
                if (corners[i] != corners[0]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Repeats one background in all four corners and sets pattern to 0, so isSolid is true and
         * the wallpaper draws neither gradient nor pattern.
         */
        public static Palette plain(
                final int background,
                final int servicePill,
                final int selfBubble,
                final int selfBubbleText,
                final int selfBubbleMeta,
                final int incomingBubble,
                final int incomingText,
                final int incomingMeta
        ) {
            return new Palette(
                    new int[]{background, background, background, background},
                    0,
                    selfBubble,
                    selfBubbleMeta,
                    servicePill,
                    selfBubbleText,
                    incomingBubble,
                    incomingText,
                    incomingMeta
            );
        }

        /**
         * Uses one fixed colour for both pattern and service pill and a fixed self-bubble text
         * colour; the incoming colours are left at 0.
         */
        public static Palette night(final int[] corners, final int selfBubble, final int selfBubbleMeta) {
            return new Palette(
                    corners,
                    0x1FFFFFFF,
                    selfBubble,
                    selfBubbleMeta,
                    0x1FFFFFFF,
                    0xFFF5F5F5
            );
        }
    }

    /**
     * Index-aligned with the style ids; entries A to E use the five-argument constructor.
     */
    private static final Palette[] PALETTES = new Palette[]{
            // A 薄荷森林
            new Palette(
                    new int[]{0xFFE4ECC4, 0xFFA9D1A8, 0xFFD6E0A2, 0xFF9FC6A4},
                    0x472F5A3A, 0xFFEFFDDE, 0xFF4FAE4E, 0x802F5A3A
            ),
            // B 晴空蓝
            new Palette(new int[]{0xFFD8ECFB, 0xFFA9CDF0, 0xFFE3EEFB, 0xFFB3D3F2},
                    0x471F4F86, 0xFFE1FFC7, 0xFF4FAE4E, 0x801F4F86),
            // C 57 晨曦
            new Palette(new int[]{0xFFD7F0FF, 0xFFC9D6FF,
                    0xFFE4D9FF, 0xFFCFE2FF}, 0x473A3F8F,
                    0xFFE6E9FF, 0xFF5F67C4, 0x803A3F8F),
            // D 落日橘粉
            new Palette(new int[]{0xFFFDE3C2,
                    0xFFF6BFD0, 0xFFFBD49C, 0xFFE3C3EE}, 0x477A3B2E,
                    0xFFFFF3D9, 0xFFB7793A, 0x807A3B2E),
            // E 湖水青
            new Palette(new int[]{0xFFD0F1E7, 0xFF9FD9D3,
                    0xFFE1F4D6, 0xFF9CCFE0}, 0x471F5A57,
                    0xFFE6FBE0, 0xFF3E9A6E, 0x801F5A57),
            // F 素雅灰白：纯色底，不画渐变与图案。
            Palette.plain(0xFFEDEDED, 0x38000000, 0xFF95EC69, 0xFF111111,
                    0xFF3E8E2B, 0xFFFFFFFF, 0xFF111111, 0xFF98A2AA),
    };

    /**
     * Night counterparts, index-aligned with PALETTES and selected by paletteFor when night is
     * true.
     */
    private static final Palette[] NIGHT_PALETTES = new Palette[]{
            // A
            Palette.night(
                    new int[]{0xFF13241C, 0xFF0F1D22, 0xFF16291F, 0xFF0D1A1C},
                    0xFF2B5278, 0xFF7DA8D3),
            // B
            Palette.night(
                    new int[]{0xFF0F1B2C, 0xFF101E33, 0xFF0C1726, 0xFF132238},
                    0xFF2B5278, 0xFF7DA8D3),
            // C
            Palette.night(
                    new int[]{0xFF141A33, 0xFF1A1638, 0xFF111A30, 0xFF191B3A},
                    0xFF3B3F7A, 0xFF9AA0E0),
            // D
            Palette.night(
                    new int[]{0xFF2A1922, 0xFF26172B, 0xFF2D1D1B, 0xFF1F182B},
                    0xFF5A3550, 0xFFC69AB8),
            // E
            Palette.night(
                    new int[]{0xFF0E2326, 0xFF0B1E28, 0xFF12271F, 0xFF0C1B25},
                    0xFF1F4F4A, 0xFF7CC2B5),
            // F：纯色底，不画渐变与图案。
            Palette.plain(0xFF0E1621, 0x24FFFFFF, 0xFF3EB575, 0xFF0B0B0B,
                    0xFF145C33, 0xFF242F3D, 0xFFF5F5F5, 0xFF7D8B99),
    };

    private WQChatStyle() {
    }

    /**
     * Null and already registered listeners (by equals) are ignored, so registering twice still
     * runs the listener once.
     */
    public static void addListener(final Runnable listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public static void removeListener(final Runnable listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Runs on the caller's thread in registration order; an exception from one listener propagates
     * and skips the remaining ones.
     */
    public static void runListeners() {
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    /** Incremented each time the appearance mode changes. */
    public static synchronized int getAppearanceGeneration() {
        return appearanceGeneration;
    }

    /**
     * Returns null while no application context is available; callers then fall back to defaults
     * and leave their caches unset so a later call reads again.
     */
    private static SharedPreferences preferences() {
        Context context = ServiceInitializer.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A stored "dark" matches APPEARANCE_VALUES[1] and yields 1; a missing or unknown value yields
     * light. The result is cached only when preferences existed.
     */
    public static synchronized int getAppearanceMode() {
        if (cachedAppearance >= 0) {
            return cachedAppearance;
        }
        SharedPreferences preferences = preferences();
        String value = preferences == null ? null : preferences.getString(APPEARANCE_KEY, null);
        int result = APPEARANCE_LIGHT;
        for (int mode : ALL_APPEARANCES) {
            if (TextUtils.equals(APPEARANCE_VALUES[mode], value)) {
                result = mode;
            }
        }
        if (preferences != null) {
            cachedAppearance = result;
        }
        return result;
    }

    /**
     * Out-of-range modes get the light title instead of an index error.
     */
    public static String appearanceTitle(final int mode) {
        if (mode < APPEARANCE_LIGHT || mode > APPEARANCE_SYSTEM) {
            return APPEARANCE_TITLES[APPEARANCE_LIGHT];
        }
        return APPEARANCE_TITLES[mode];
    }

    /**
     * The preference is written even when the mode is unchanged; apply saves in the background.
     * The generation increments only when the cache differs, which includes the first call when
     * the cache is still -1, and no listeners run here.
     */
    public static void setAppearanceMode(final int mode) {
        int normalized = mode;
        if (normalized < APPEARANCE_LIGHT || normalized > APPEARANCE_SYSTEM) {
            normalized = APPEARANCE_LIGHT;
        }
        synchronized (WQChatStyle.class) {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                preferences.edit().putString(APPEARANCE_KEY, APPEARANCE_VALUES[normalized]).apply();
            }
            if (cachedAppearance == normalized) {
                return;
            }
            cachedAppearance = normalized;
            appearanceGeneration++;
        }
    }

    /**
     * Map the user-facing policy to an AppCompatDelegate night mode:
     * 2 = MODE_NIGHT_YES, -1 = MODE_NIGHT_FOLLOW_SYSTEM, 1 = MODE_NIGHT_NO.
     */
    public static int localNightMode() {
        switch (getAppearanceMode()) {
            case APPEARANCE_DARK:
                return 2;
            case APPEARANCE_SYSTEM:
                return -1;
            case APPEARANCE_LIGHT:
            default:
                return 1;
        }
    }

    /**
     * Whether the context renders in night mode. It follows the resolved
     * Configuration rather than the stored SYSTEM selection.
     */
    public static boolean isNight(Context context) {
        return context != null
                && (context.getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Cached after the first successful read of the preferences. */
    public static synchronized int getCurrentStyle() {
        // A cached value short-circuits; -1 means no successful read yet.
        if (cachedStyle >= 0) {
            return cachedStyle;
        }
        SharedPreferences preferences = preferences();
        String identifier =
                preferences == null ? null : preferences.getString(PREFERENCE_KEY, null);
        // Stored "c" matches IDENTIFIERS[2] and yields DAWN; null or unknown stays MINT.
        int style = MINT;
        for (int candidate : ALL_STYLES) {
            if (TextUtils.equals(IDENTIFIERS[candidate], identifier)) {
                style = candidate;
            }
        }
        if (preferences != null) {
            cachedStyle = style;
        }
        return style;
    }

    /**
     * The cache and preference change under the class lock, but listeners run after the lock is
     * released, so they can call the synchronized getters. From a background thread they are
     * posted to the main looper and run later.
     */
    public static void setCurrentStyle(final int style) {
        int normalized = normalize(style);
        synchronized (WQChatStyle.class) {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                preferences.edit().putString(PREFERENCE_KEY, IDENTIFIERS[normalized]).apply();
            }
            if (cachedStyle == normalized) {
                return;
            }
            cachedStyle = normalized;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runListeners();
        } else {
            new Handler(Looper.getMainLooper()).post(WQChatStyle::runListeners);
        }
    }

    /**
     * Always the day table, whatever the current configuration.
     */
    public static Palette paletteFor(final int style) {
        return PALETTES[normalize(style)];
    }

    public static Palette paletteFor(final int style, final boolean night) {
        return night ? NIGHT_PALETTES[normalize(style)] : PALETTES[normalize(style)];
    }

    /**
     * Day palette of the stored style, ignoring night mode.
     */
    public static Palette currentPalette() {
        return paletteFor(getCurrentStyle());
    }

    /** Palette of the current style, the night variant when the context is in night mode. */
    public static Palette currentPalette(Context context) {
        return paletteFor(getCurrentStyle(), isNight(context));
    }

    public static String titleFor(final int style) {
        return TITLES[normalize(style)];
    }

    public static String summaryFor(final int style) {
        return SUMMARIES[normalize(style)];
    }

    public static String identifierFor(final int style) {
        return IDENTIFIERS[normalize(style)];
    }

    /**
     * Any id outside MINT..GRAY becomes MINT, e.g. 7 or -1 gives 0.
     */
    public static int normalize(final int style) {
        return style < MINT || style > GRAY ? MINT : style;
    }

    /** Deterministic name colour derived from the hash of the sender identifier. */
    public static int senderNameColor(final String identifier) {
        return senderNameColor(identifier, false);
    }

    /**
     * Same 31-multiplier hash as String.hashCode, but masked to non-negative after each step so
     * the modulo stays in 0..6. For "a": hash is 97, and 97 % 7 is 6, giving the last colour; a
     * null or empty identifier gives index 0.
     */
    public static int senderNameColor(final String identifier, final boolean night) {
        int hash = 0;
        if (identifier != null) {
            for (int i = 0; i < identifier.length(); i++) {
                hash = 31 * hash + identifier.charAt(i);
                hash &= Integer.MAX_VALUE;
            }
        }
        int base = SENDER_NAME_COLORS[hash % SENDER_NAME_COLORS.length];
        if (!night) {
            return base;
        }
        // Finds base's index by value to pick the aligned night colour; this works because the
        // seven day colours are distinct.
        for (int i = 0; i < SENDER_NAME_COLORS.length; i++) {
            if (SENDER_NAME_COLORS[i] == base) {
                return SENDER_NAME_COLORS_NIGHT[i];
            }
        }
        return base;
    }
}
