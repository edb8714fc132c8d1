package app.support;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks the account a user types before it is sent: type 1 is a phone number, type 2 an email.
 */
public final class AccountValidator {
    /** Digits only, with an optional leading "+", 6 to 15 digits (local and international forms). */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{6,15}$");

    public static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private AccountValidator() {
    }

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /** Type 1 checks a phone number, type 2 an email; any other type is invalid. */
    public static boolean isValidAccount(int accountType, String account) {
        if (accountType == 1) {
            return isValidPhone(account);
        }
        if (accountType == 2) {
            return isValidEmail(account);
        }
        return false;
    }
}
