package app.ui.layout;

/** Told once whether the step that it was handed to could go on (for a route: whether the user is logged in). */
public interface FinishCallback {
    void onResult(boolean result);
}
