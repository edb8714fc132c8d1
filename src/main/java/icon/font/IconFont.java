/*
 * Contract for an icon font that resolves string keys to glyphs.
 */
package icon.font;

import android.graphics.Typeface;

public interface IconFont
{

    public String getMappingPrefix();

    public Typeface getRawTypeface();

    public IconGlyph getIcon(String key);

    public int getFontRes();
}
