/*
 * Plain data holder for one style entry: a numeric kind, a display title and a count.
 */
package app.ui2;

public final class StyleItem {
    public int kind;
    public String title;
    public int count;
}
