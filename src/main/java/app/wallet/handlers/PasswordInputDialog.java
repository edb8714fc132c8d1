/*
 * Bottom-sheet dialog that collects a six-digit payment password. Keystrokes go to a hidden 1×1
 * transparent input, while a row of six cells shows one dot per entered digit through
 * setFilledCount. The caller's callback is wired to the forgot-password link and to the cancel
 * listener. While setVerifying(true) is in force the input is disabled, focusInput does nothing
 * and cancel() is ignored, so back presses and outside taps cannot close the sheet.
 */
package app.wallet.handlers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.linkoo.chat.R;

import app.callbacks.MultiTextWatcher;
import app.common2.TaskCallback;
import app.dispatch.DispatchRunnable;
import app.dispatch.MultiActionClickListener;
import app.ui.layout.ViewUtils;

public final class PasswordInputDialog extends Dialog {
    /**
     * One dot view per cell; setFilledCount shows the first count of them.
     */
    public final View[] dots = new View[6];
    public final TaskCallback listener;
    public final TextView errorView;
    public final ClearButtonEditText inputField;
    /**
     * Set only through setVerifying; read by focusInput and cancel.
     */
    public boolean verifying;

    /**
     * charSequence is an optional subtitle, added only when non-null and non-empty; taskCallback
     * serves both the forgot link and cancellation.
     */
    public PasswordInputDialog(Context context, CharSequence charSequence, TaskCallback taskCallback) {
        super(context);
        ClearButtonEditText clearButtonEditText;
        this.listener = taskCallback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Every window tweak is skipped when getWindow returns null.
        if (window != null) {
            // FLAG_SECURE keeps the password sheet out of screenshots and off
            // non-secure displays.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            // The transparent window background lets the rounded sheet drawable show its corners.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The keyboard opens with the sheet and the window resizes above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        int colorOf = ContextCompat.getColor(context, R.color.wallet_page);
        LinearLayout createVerticalLayout = ViewUtils.createVerticalLayout(context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorOf);
        float radius = ViewUtils.dpToPx(context, 16.0f);
        // Corner radii come as top-left, top-right, bottom-right, bottom-left pairs, so only the
        // top corners round by 16 dp, fitting a sheet pinned to the bottom edge.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
        createVerticalLayout.setBackground(gradientDrawable);
        createVerticalLayout.setPadding(ViewUtils.dpToPx(context, 16.0f), ViewUtils.dpToPx(context, 8.0f), ViewUtils.dpToPx(context, 16.0f), ViewUtils.dpToPx(context, 22.0f));
        // A 36×5 dp rounded bar centred at the top of the sheet.
        View view = new View(context);
        view.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_disabled), ViewUtils.dpToPx(context, 3.0f)));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 36.0f), ViewUtils.dpToPx(context, 5.0f));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        createVerticalLayout.addView(view, layoutParams);
        TextView createLinkButton = ViewUtils.createLinkButton(context, "取消", new ClickHandler(this, 0));
        createLinkButton.setTextSize(17.0f);
        createLinkButton.setPadding(0, 0, ViewUtils.dpToPx(context, 12.0f), 0);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.START;
        createVerticalLayout.addView(createLinkButton, layoutParams2);
        FrameLayout createCircleIcon = ViewUtils.createCircleIcon(context, R.drawable.ic_wallet_g_key, ContextCompat.getColor(context, R.color.wallet_accent), 44);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 44.0f), ViewUtils.dpToPx(context, 44.0f));
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams3.topMargin = ViewUtils.dpToPx(context, 4.0f);
        createVerticalLayout.addView(createCircleIcon, layoutParams3);
        TextView createTextView = ViewUtils.createTextView(context, "请输入六位支付密码", 18.0f, R.color.wallet_text);
        ViewUtils.setMediumTypeface(createTextView);
        createTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams matchWidthParams = ViewUtils.matchWidthParams();
        matchWidthParams.topMargin = ViewUtils.dpToPx(context, 14.0f);
        createVerticalLayout.addView(createTextView, matchWidthParams);
        if (charSequence != null && charSequence.length() > 0) {
            TextView createTextView2 = ViewUtils.createTextView(context, charSequence, 15.0f, R.color.wallet_subtext);
            ViewUtils.setMediumTypeface(createTextView2);
            createTextView2.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams matchWidthParams2 = ViewUtils.matchWidthParams();
            matchWidthParams2.topMargin = ViewUtils.dpToPx(context, 14.0f);
            createVerticalLayout.addView(createTextView2, matchWidthParams2);
        }
        LinearLayout createHorizontalLayout = ViewUtils.createHorizontalLayout(context);
        createHorizontalLayout.setGravity(Gravity.CENTER);
        // Each pass builds one cell: a rounded card frame holding a centred 12 dp oval dot.
        for (int i = 0; i < this.dots.length; i++) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_card), ViewUtils.dpToPx(context, 10.0f)));
            View view2 = new View(context);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setShape(GradientDrawable.OVAL);
            gradientDrawable2.setColor(ContextCompat.getColor(context, R.color.wallet_text));
            view2.setBackground(gradientDrawable2);
            // INVISIBLE, not GONE, so each cell keeps its size while the dot is hidden.
            view2.setVisibility(View.INVISIBLE);
            frameLayout.addView(view2, new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, 12.0f), ViewUtils.dpToPx(context, 12.0f), Gravity.CENTER));
            this.dots[i] = view2;
            // Six 40dp boxes and five 8dp gaps (280dp) fit the sheet's content on a 320dp-wide screen.
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 40.0f), ViewUtils.dpToPx(context, 52.0f));
            // Margins go only before cells 1 to 5, so six cells get five gaps and no leading
            // offset.
            if (i > 0) {
                layoutParams4.leftMargin = ViewUtils.dpToPx(context, 8.0f);
            }
            createHorizontalLayout.addView(frameLayout, layoutParams4);
        }
        // The description names the whole row for accessibility; tapping the row goes to click
        // action 1.
        createHorizontalLayout.setContentDescription("六位支付密码");
        createHorizontalLayout.setOnClickListener(new ClickHandler(this, 1));
        LinearLayout.LayoutParams matchWidthParams3 = ViewUtils.matchWidthParams();
        matchWidthParams3.topMargin = ViewUtils.dpToPx(context, 14.0f);
        createVerticalLayout.addView(createHorizontalLayout, matchWidthParams3);
        // Starts empty in the error colour at 13 sp; setVerifying later switches it to the muted
        // colour.
        TextView createTextView3 = ViewUtils.createTextView(context, "", 13.0f, R.color.wallet_error);
        this.errorView = createTextView3;
        createTextView3.setGravity(Gravity.CENTER);
        // GONE until setVerifying or an error puts text in it.
        createTextView3.setVisibility(View.GONE);
        LinearLayout.LayoutParams matchWidthParams4 = ViewUtils.matchWidthParams();
        matchWidthParams4.topMargin = ViewUtils.dpToPx(context, 14.0f);
        createVerticalLayout.addView(createTextView3, matchWidthParams4);
        TextView createLinkButton2 = ViewUtils.createLinkButton(context, "忘记支付密码？", new MultiActionClickListener(this, taskCallback, 13));
        createLinkButton2.setTextSize(14.0f);
        LinearLayout.LayoutParams matchWidthParams5 = ViewUtils.matchWidthParams();
        matchWidthParams5.topMargin = ViewUtils.dpToPx(context, 8);
        createVerticalLayout.addView(createLinkButton2, matchWidthParams5);
        // The real input is 1×1 px, fully transparent and without a cursor, so it can take focus
        // and keystrokes without being seen while the cells show its state.
        ClearButtonEditText createCodeInput = ViewUtils.createCodeInput(context, "", true);
        this.inputField = createCodeInput;
        createCodeInput.setCursorVisible(false);
        createCodeInput.setAlpha(0.0f);
        createVerticalLayout.addView(createCodeInput, new LinearLayout.LayoutParams(1, 1));
        setContentView(createVerticalLayout);
        // Applied after setContentView: full width, content height, pinned to the bottom, with the
        // system input-method window animation.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        // Back presses and outside taps both go through the overridden cancel(), so both are
        // blocked while verifying.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new com.netease.nis.captcha.l(taskCallback, 1));
        setOnDismissListener(new WalletDismissListener(this, 0));
        clearButtonEditText = createCodeInput;
        // The text watcher is attached last, after the field and every cell have been built.
        clearButtonEditText.addTextChangedListener(new MultiTextWatcher(this, 5));
    }

    /**
     * Brings up the keyboard for the hidden field unless verification is running; SHOW_IMPLICIT is
     * a request the system may decline, and a missing input service skips it.
     */
    public final void focusInput() {
        if (!this.verifying) {
            this.inputField.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this.inputField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Turning verification on disables the field and replaces any error with a muted "verifying"
     * message; turning it off only re-enables the field, leaving that message visible until other
     * code changes it.
     */
    public final void setVerifying(boolean verifying) {
        this.verifying = verifying;
        this.inputField.setEnabled(!verifying);
        if (verifying) {
            this.errorView.setTextColor(ContextCompat.getColor(getContext(), R.color.wallet_muted));
            this.errorView.setText("验证中…");
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.app.Dialog
    public final void cancel() {
        if (this.verifying) {
            return;
        }
        super.cancel();
    }

    @Override // android.app.Dialog
    public final void show() {
        super.show();
        this.inputField.requestFocus();
        this.inputField.postDelayed(new DispatchRunnable(this, 25), 150L);
    }

    /**
     * Dot i is visible when i < count: count 3 shows dots 0 to 2 and hides 3 to 5, count 0 or less
     * hides all, and 6 or more shows all.
     */
    public final void setFilledCount(int count) {
        for (int i = 0; i < this.dots.length; i++) {
            this.dots[i].setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
