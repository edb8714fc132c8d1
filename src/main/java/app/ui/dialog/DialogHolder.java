/*
 * Keeps one final reference to a LoadingDialog, set once at construction.
 */
package app.ui.dialog;

public final class DialogHolder {

    public final LoadingDialog dialog;

    public DialogHolder(LoadingDialog dialog) {
        this.dialog = dialog;
    }
}
