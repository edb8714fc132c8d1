/*
 * One icon glyph: a character and the font that draws it.
 */
package icon.font;

public interface IconGlyph
{
    public char getGlyphChar();

    public IconFont getFont();
}
