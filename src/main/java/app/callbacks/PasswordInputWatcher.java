/*
 * Reacts to typing on the forgot-password screen, with mode deciding what a change in the watched
 * field does. Mode 0 classifies the account text, stores the type on the activity and swaps the
 * account icon. Mode 1 scores the new password from 0 to 4, colors the strength bar segments and
 * sets the hint's text and color. Every mode except 0 then calls updateConfirmHint. Only
 * onTextChanged does any work; the other two callbacks have empty switches and do nothing for any
 * mode.
 */
package app.callbacks;

import android.text.Editable;

import com.linkoo.chat.R;

public final class PasswordInputWatcher implements android.text.TextWatcher {
    public final int mode;
    public final com.calviro.im.login.newui.NewForgetPasswordActivity activity;

    public PasswordInputWatcher(com.calviro.im.login.newui.NewForgetPasswordActivity activity, int mode) {
        this.mode = mode; this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0: { String input = s.toString().trim();
                    int INITIAL_FLAG = com.calviro.im.login.newui.NewForgetPasswordActivity.INITIAL_FLAG;
                    // Type 2 gets the mail icon and every other type gets the user icon. The type
                    // is stored on the activity as well as used here.
                    int accountType = app.util3.AppUtils.getAccountType(input);
                    activity.accountType = accountType;
                    activity.accountIconView.setImageResource(accountType == 2 ? R.drawable.ic_auth_mail : R.drawable.ic_auth_user); break; }
            case 1: {
                String password = s.toString();
                com.calviro.im.login.newui.NewForgetPasswordActivity activity = this.activity;
                int INITIAL_FLAG = com.calviro.im.login.newui.NewForgetPasswordActivity.INITIAL_FLAG;
                // The score gains one point for each of: at least 8 characters, both an upper and
                // a lower case letter, a digit, and any character outside A-Z, a-z, 0-9. For
                // example, "Abcdefg1" scores 3, "Abcdefg1!" scores 4 and "abc" scores 0.
                int strength = 0;

                boolean hasMinLength = password.length() >= 8;
                if (hasMinLength) {
                    strength++;
                }

                java.util.regex.Pattern upper = java.util.regex.Pattern.compile("[A-Z]");
                java.util.regex.Pattern lower = java.util.regex.Pattern.compile("[a-z]");

                boolean hasUpper = upper.matcher(password).find();
                boolean hasLower = lower.matcher(password).find();
                if (hasUpper && hasLower) {
                    strength++;
                }

                java.util.regex.Pattern digit = java.util.regex.Pattern.compile("\\d");
                boolean hasDigit = digit.matcher(password).find();
                if (hasDigit) {
                    strength++;
                }

                java.util.regex.Pattern specialChar = java.util.regex.Pattern.compile("[^A-Za-z0-9]");
                boolean hasSpecial = specialChar.matcher(password).find();
                if (hasSpecial) {
                    strength++;
                }

                // 更新密码强度指示器
                android.view.View strengthBar = activity.strengthBar;
                // The bar is colored only when strengthBar is a LinearLayout; any other view skips
                // this step, but the hint below is still updated.
                if (strengthBar instanceof android.widget.LinearLayout) {
                    android.widget.LinearLayout bar = (android.widget.LinearLayout) strengthBar;
                    int childCount = bar.getChildCount();

                    int colorInactive = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_bg_3);
                    int colorActive;

                    // Score 1 uses the error color, 2 the warning color and 3 or 4 the good color.
                    // Score 0 reuses the inactive color, so every segment looks off.
                    if (strength == 1) {
                        colorActive = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_err);
                    } else if (strength == 2) {
                        colorActive = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_warn);
                    } else if (strength >= 3) {
                        colorActive = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_good);
                    } else {
                        colorActive = colorInactive;
                    }

                    // Only even-index children are treated as segments, with segment n at child
                    // 2n; odd-index children are not touched. With a score of 2, children 0 and 2
                    // get colorActive and child 4 onward gets the inactive color.
                    for (int i = 0; i < childCount; i += 2) {
                        android.view.View unit = bar.getChildAt(i);
                        int unitIndex = i / 2;
                        int targetColor = unitIndex < strength ? colorActive : colorInactive;
                        unit.setBackgroundColor(targetColor);
                    }
                }

                // 强度文案数组
                String[] levels = {
                        "太弱了 \uD83E\uDD72",
                        "一般 \uD83D\uDE10",
                        "不错 \uD83D\uDC4D",
                        "很强 \uD83D\uDCAA"
                };

                String hint;
                // An empty password always scores 0 and shows the fixed rule text in the txt_3
                // color instead of a level.
                if (password.isEmpty()) {
                    hint = "密码须为8-15位，含字母和数字，可用符号";
                    activity.strengthHintView.setText(hint);
                    int hintColor = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_txt_3);
                    activity.strengthHintView.setTextColor(hintColor);
                } else {
                    // Scores 0 and 1 both map to levels[0] and score 4 maps to levels[3], so the
                    // index stays within the four entries.
                    int level = Math.max(0, strength - 1);
                    hint = levels[level];
                    activity.strengthHintView.setText(hint);

                    int hintColor;
                    if (strength >= 3) {
                        hintColor = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_good);
                    } else if (strength == 2) {
                        // Score 2 colors the hint with txt_2, while the bar above uses the warning
                        // color for the same score.
                        hintColor = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_txt_2);
                    } else {
                        hintColor = androidx.core.content.ContextCompat.getColor(activity, R.color.auth_err);
                    }
                    activity.strengthHintView.setTextColor(hintColor);
                }

                com.calviro.im.login.newui.NewForgetPasswordActivity.updateConfirmHint(activity);
                break;
            }
            // Any other mode only refreshes the confirm hint, without scoring or changing the
            // account icon.
            default: com.calviro.im.login.newui.NewForgetPasswordActivity.updateConfirmHint(activity); break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
        }
    }
}
