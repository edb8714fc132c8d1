package app.wallet.handlers;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {
    public final PasswordInputDialog target;
    public final int mode;

    public ClickHandler(PasswordInputDialog target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 cancels the dialog; any other mode brings the keyboard back to the input.
        if (this.mode != 0) {
            this.target.focusInput();
            return;
        }
        this.target.cancel();
    }
}
