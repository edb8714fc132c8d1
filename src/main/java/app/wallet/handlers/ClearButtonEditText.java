package app.wallet.handlers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.linkoo.chat.R;

import app.ui.layout.ViewUtils;

/**
 * EditText with a trailing clear button, shown only while the button is enabled and the view
 * is enabled, focused and non-empty.
 */
public final class ClearButtonEditText extends AppCompatEditText {
    public boolean clearButtonEnabled;
    public boolean clearTouchActive;
    public Drawable clearDrawable;

    public ClearButtonEditText(Context context) {
        super(context);
    }

    /**
     * Visible only while all four conditions hold, so empty text, a disabled view or lost focus
     * each hide the button.
     */
    public final boolean shouldShowClearButton() {
        return clearButtonEnabled && isEnabled() && isFocused() && length() > 0;
    }

    /**
     * Hit-test the trailing edge of the view (the left edge in RTL layouts), using the
     * {@link #getTotalPaddingRight()} / {@link #getTotalPaddingLeft()} area the clear drawable
     * is laid out in.
     */
    public final boolean isClearButtonTouched(MotionEvent event) {
        float x = event.getX();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return x <= getTotalPaddingLeft();
        }
        return x >= getWidth() - getTotalPaddingRight();
    }

    /**
     * Puts the clear drawable in the end slot of the relative compound drawables, or removes it,
     * and leaves start, top and bottom untouched. The drawable is built once and then reused.
     */
    public final void updateClearButton() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable targetEndDrawable = null;

        if (shouldShowClearButton()) {
            if (clearDrawable == null) {
                // mutate() gives this view its own drawable state, so the color filter does not
                // tint other users of the same resource.
                clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_wallet_f_clear).mutate();
                clearDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.wallet_disabled),
                        PorterDuff.Mode.SRC_IN);
                int iconSize = ViewUtils.dpToPx(getContext(), 17f);
                // setCompoundDrawablesRelative uses the drawable's own bounds, so without this the
                // icon would have zero size.
                clearDrawable.setBounds(0, 0, iconSize, iconSize);
                setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 6f));
            }
            targetEndDrawable = clearDrawable;
        }

        // Drawables are reset only when the end slot really changes, since this runs on every text
        // change.
        if (drawables[2] != targetEndDrawable) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], targetEndDrawable, drawables[3]);
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    /**
     * Consumes a gesture that starts on the visible clear button and clears the text when it
     * is released there; other gestures go to the normal EditText handling.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The decision is made only on ACTION_DOWN. Every later event of the gesture follows
            // it, even if the finger leaves the button.
            clearTouchActive = shouldShowClearButton() && isClearButtonTouched(event);
        }

        if (!clearTouchActive) {
            return super.onTouchEvent(event);
        }

        if (action == MotionEvent.ACTION_UP) {
            clearTouchActive = false;
            // Checked again on release, so a finger that slides off the button, or text that
            // empties meanwhile, does not clear anything.
            if (shouldShowClearButton() && isClearButtonTouched(event)) {
                ViewUtils.clearEditText(this);
                super.performClick();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture ends without clearing.
            clearTouchActive = false;
        }
        // All events of a clear-button gesture are consumed, so the EditText's own touch handling
        // never sees them.
        return true;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearButton();
    }
}
