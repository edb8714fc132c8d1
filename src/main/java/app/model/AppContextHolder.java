/*
 * An immutable pair; kind is stored as given, with no check that it is 1, 2 or 3.
 */
package app.model;

/** A status line under a form field: its text and its kind (1 hint, 2 error, 3 warning). */
public final class AppContextHolder {
    public final String text;
    public final int kind;

    public AppContextHolder(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }
}
