/*
 * Drives the live reactions of many text fields through one watcher class. The type value chooses
 * both the class that target is cast to and the action. afterTextChanged handles the six-digit
 * wallet password pad, form-state refreshes for several wallet screens, a wallet runnable and, for
 * any unlisted type, the developer login button. onTextChanged handles the password strength
 * meter, the account-type icon, the character counters and the exchange form; beforeTextChanged
 * does nothing. If target does not match its type, the cast throws ClassCastException on the first
 * edit, so both must be paired correctly at construction.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.network.WalletManager;
import app.trade.OrderFormatter;
import app.ui.layout.ViewUtils;
import app.util3.AppUtils;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.BuyDialog;
import app.wallet.handlers.PasswordInputDialog;
import app.wallet.handlers.RequestController;
import app.wallet.handlers.WalletActionRunnable;

import com.chen.apilibrary.http.MultiTaskCallback;
import com.linkoo.chat.R;
import com.calviro.im.login.LoginForDevActivity;
import com.calviro.im.login.newui.NewLoginActivity;
import com.calviro.im.profile.newui.NewEditIdActivity;
import com.calviro.im.profile.newui.NewEditNicknameActivity;
import com.calviro.im.profile.newui.NewEditSignatureActivity;
import com.calviro.im.wallet.ui.WalletAddressEditActivity;
import com.calviro.im.wallet.ui.WalletExchangeActivity;
import com.calviro.im.wallet.ui.WalletPublishActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.calviro.im.wallet.ui.WalletTradeCaseActivity;
import com.calviro.im.wallet.ui.WalletWithdrawActivity;

/** Shared {@link TextWatcher} whose behaviour is selected by {@code type}. */
public final class MultiTextWatcher implements TextWatcher {

    public final int type;
    public final Object target;

    public MultiTextWatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void afterTextChanged(Editable secret) {
        // Types 0 to 4 do their work in onTextChanged and do nothing here, and type 8 returns at
        // once.
        switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5: {
                // Type 5 is the payment password pad. The filled count follows the current length
                // (0 for a null Editable) before any guard, so the dots keep up with typing even
                // while a check is running.
                PasswordInputDialog self = (PasswordInputDialog) target;
                int filled = 0;
                if (secret != null) {
                    filled = secret.length();
                }
                self.setFilledCount(filled);
                // While a verification is in flight, new input updates only the dot count and
                // cannot start a second request.
                if (self.verifying) {
                    return;
                }
                // Only a complete six-digit entry goes on. The entry is then checked again on
                // inputField's own text, and a null text ends the handler.
                if (OrderFormatter.isSixDigits(secret)) {
                    AppCompatEditText field = self.inputField;
                    if (self.verifying) {
                        return;
                    }
                    Editable fieldText = field.getText();
                    if (fieldText == null) return;
                    if (OrderFormatter.isSixDigits(fieldText)) {
                        String pwd = fieldText.toString();
                        // The password string is taken before the field is cleared. The verifying
                        // flag is set first, so later text changes stop at the guard.
                        // setFilledCount(6) runs after the clear, so the pad shows six filled
                        // slots during the request even though the field is empty.
                        self.setVerifying(true);
                        ViewUtils.clearEditText(field);
                        self.setFilledCount(6);
                        // The dialog's listener target must be a RequestController.
                        // WalletManager.request gets two MultiTaskCallback objects, built with
                        // modes 10 and 11 and carrying the password and the dialog, plus an
                        // ActivityRefreshListener for the controller's activity.
                        RequestController ctrl = (RequestController) self.listener.target;
                        MultiTaskCallback handler = new MultiTaskCallback(ctrl, pwd, 10);
                        WalletManager.getInstance().request(handler, new ActivityRefreshListener(
                                ctrl.activity), new MultiTaskCallback(ctrl, self, 11));
                    }
                }
                break;
            }

            case 6: {
                // Types 6, 9, 10, 11 and 13 each make their screen recompute its save, submit,
                // counter or summary state after every edit; none of them reads the Editable.
                WalletAddressEditActivity self = (WalletAddressEditActivity) target;
                int n = WalletAddressEditActivity.DEFAULT_ID;
                self.updateSaveState();
            }
            break;
            case 7: {
                BuyDialog self = (BuyDialog) target;
                // Type 7 recomputes the buy dialog's payable amount after each edit.
                self.refreshPayable();
            }
            break;
            case 8: {
                return;
            }
            case 9: {
                WalletPublishActivity self = (WalletPublishActivity) target;
                int n = WalletPublishActivity.FLAG_NONE;
                self.updateSubmitState();
            }
            break;
            case 10: {
                WalletReceivingMethodsActivity self = (WalletReceivingMethodsActivity) target;
                String[] n = WalletReceivingMethodsActivity.METHOD_TYPES;
                self.updateSubmitState();
                break;
            }
            case 11: {
                WalletTradeCaseActivity self = (WalletTradeCaseActivity) target;
                int n = WalletTradeCaseActivity.ZERO;
                self.updateCounter();
                break;
            }
            case 12:
                ((WalletActionRunnable) target).run();
                break;
            case 13: {
                WalletWithdrawActivity self = (WalletWithdrawActivity) target;
                int n = WalletWithdrawActivity.UNSET;
                self.refreshSummary();
                break;
            }
            default: {
                // For any unlisted type, the login button is enabled exactly when act.inputEdit is
                // non-empty; the field's text is read, not the Editable passed in.
                LoginForDevActivity act = (LoginForDevActivity) target;
                if (TextUtils.isEmpty(act.inputEdit.getText())) {
                    act.loginButton.setEnabled(false);
                } else {
                    act.loginButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence rawInput, int start, int before, int count) {
        // Types 5 and 6 return, and types 7 and 9 upward do nothing; their work is in
        // afterTextChanged.
        switch (type) {
            case 0: {
                NewLoginActivity self = (NewLoginActivity) target;
                String password = rawInput.toString();
                int n = NewLoginActivity.DEFAULT_MODE;
                // Strength scoring gives one point each for a length of at least 8, both upper and
                // lower case, a digit and a non-alphanumeric character, so the level runs from 0
                // to 4. For example, "abc12345" scores 2: one point for length and one for the
                // digit, but none for mixed case or a symbol.
                int level = 0;
                if (password.length() >= 8) level++;
                if (java.util.regex.Pattern.compile("[A-Z]").matcher(password).find()
                        && java.util.regex.Pattern.compile("[a-z]").matcher(password).find()) level++;
                if (java.util.regex.Pattern.compile("\\d").matcher(password).find()) level++;
                if (java.util.regex.Pattern.compile("[^A-Za-z0-9]").matcher(password).find()) level++;

                View strengthBar = self.passwordStrengthBar;
                // Only children at even indices are coloured; odd-index children are skipped. The
                // child at index i is filled when i/2 < level. The fill is the error colour for
                // level 1, the warning colour for 2 and the good colour for 3 or 4; at level 0
                // every segment keeps the background colour. For example, with level 2 and five
                // children, indices 0 and 2 take the warning colour and index 4 the background. A
                // bar that is not a LinearLayout gets no colouring.
                if (strengthBar instanceof LinearLayout) {
                    LinearLayout bar = (LinearLayout) strengthBar;
                    int total = bar.getChildCount();
                    int colorFilled = ContextCompat.getColor(self, R.color.auth_bg_3);
                    if (level == 1) colorFilled = ContextCompat.getColor(self, R.color.auth_err);
                    else if (level == 2) colorFilled = ContextCompat.getColor(self, R.color.auth_warn);
                    else if (level >= 3) colorFilled = ContextCompat.getColor(self, R.color.auth_good);
                    for (int i = 0; i < total; i += 2) {
                        View seg = bar.getChildAt(i);
                        if (i / 2 < level) seg.setBackgroundColor(colorFilled);
                        else seg.setBackgroundColor(ContextCompat.getColor(self, R.color.auth_bg_3));
                    }
                }
                // An empty password shows the rules text instead of a level hint. Otherwise the
                // index is level minus one, floored at 0, so levels 0 and 1 both show the first
                // hint and level 4 shows the fourth. The hint text uses the good colour from level
                // 3, the secondary text colour at level 2 and the error colour below that.
                String[] hints = {"太弱了 \uD83E\uDD72", "一般 \uD83D\uDE10", "不错 \uD83D\uDC4D", "很强 \uD83D\uDCAA"};
                if (password.isEmpty()) {
                    self.passwordStrengthHint.setText("密码须为8-15位，含字母和数字，可用符号");
                    self.passwordStrengthHint.setTextColor(ContextCompat.getColor(self, R.color.auth_txt_3));
                } else {
                    int idx = Math.max(0, level - 1);
                    self.passwordStrengthHint.setText(hints[idx]);
                    int txtColor = level >= 3
                            ? ContextCompat.getColor(self, R.color.auth_good)
                            : level == 2 ? ContextCompat.getColor(self, R.color.auth_txt_2)
                            : ContextCompat.getColor(self, R.color.auth_err);
                    self.passwordStrengthHint.setTextColor(txtColor);
                }
            }
            break;
            case 1: {
                // Type 1 shows the mail icon when AppUtils.getAccountType returns 2 for the
                // trimmed input, and the user icon for any other result.
                String input = rawInput.toString().trim();
                ((ImageView) target).setImageResource(
                        AppUtils.getAccountType(input) == 2 ? R.drawable.ic_auth_mail : R.drawable.ic_auth_user);
            }
            break;
            case 2: {
                NewEditIdActivity self = (NewEditIdActivity) target;
                // Types 2 to 4 show a counter against a fixed cap of 20, 32 or 128; 12 typed
                // characters show "12 / 20". length() counts UTF-16 units, so a character outside
                // the Basic Multilingual Plane adds 2.
                self.idCountView.setText(rawInput.length() + " / " + 20);
            }
            break;
            case 3: {
                NewEditNicknameActivity self = (NewEditNicknameActivity) target;
                self.countView.setText(rawInput.length() + " / " + 32);
            }
            break;
            case 4: {
                NewEditSignatureActivity self = (NewEditSignatureActivity) target;
                self.countView.setText(rawInput.length() + " / " + 128);
            }
            break;
            case 5: {
                return;
            }

            case 6:
                return;
            case 7:
                break;
            case 8: {
                WalletExchangeActivity self = (WalletExchangeActivity) target;
                int n = WalletExchangeActivity.STABILITY;
                // Type 8 makes the exchange screen rebuild its form state on every change.
                self.updateForm();
                break;
            }
            default:
        }
    }
}
