/*
 * Handles window insets for a view by turning the system bar insets into padding.
 */
package app.wallet.handlers;

import android.view.View;
import android.view.WindowInsets;

/**
 * Pads the view by the system bars' insets, so that a window laid out under the status and
 * navigation bars keeps its content clear of them.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Each side gets the matching system window inset as its padding, which replaces any
        // padding the view had before.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Returning consumed insets keeps the same space from reaching the view's children, so it
        // is not padded twice.
        return insets.consumeSystemWindowInsets();
    }
}
