package app.ui.dialog;

/**
 * Told by a server-URL dialog once its entry is saved, so the screen behind it reloads its list.
 */
public interface DialogCallback {
    void refreshServerList();

    /** Told once the dialog's entry is deleted; the list behind it reloads the same way. */
    default void onComplete() {
        refreshServerList();
    }
}
