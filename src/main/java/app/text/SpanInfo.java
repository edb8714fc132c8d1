/*
 * Holds one span's range, text, owning IconFont, span objects and flags; only start and end can
 * change after construction.
 */
package app.text;

import android.text.ParcelableSpan;
import android.text.style.CharacterStyle;

import icon.font.IconFont;

public final class SpanInfo {

    public int start, end;
    public final String text;
    public final IconFont owner;
    public final ParcelableSpan span;
    public final CharacterStyle style;
    public final int flags;

    // Bits in mask mark the arguments to replace with their defaults (null, or 33 for flags).
    public SpanInfo(
            int start,
            int end,
            String text,
            IconFont owner,
            ParcelableSpan span,
            CharacterStyle style,
            int flags,
            int mask) {
        this.start = start;
        this.end = end;
        // Bits 1 and 2 are never read, so start and end always keep their arguments; e.g. mask 20
        // (4|16) nulls text and span only.
        this.text = (mask & 4) != 0 ? null : text;
        this.owner = (mask & 8) != 0 ? null : owner;
        this.span = (mask & 16) != 0 ? null : span;
        this.style = (mask & 32) != 0 ? null : style;
        this.flags = (mask & 64) != 0 ? 33 : flags;
    }
}
