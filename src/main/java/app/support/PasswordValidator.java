package app.support;

import java.util.regex.Pattern;

/**
 * The password rule the sign-up and reset screens show: 8 to 15 characters, with at least one
 * letter and one digit; symbols are allowed.
 */
public final class PasswordValidator {
    public static final Pattern LETTER = Pattern.compile("[A-Za-z]");
    public static final Pattern DIGIT = Pattern.compile("[0-9]");

    private PasswordValidator() {
    }

    public static boolean isValid(String password) {
        if (password == null || password.length() < 8 || password.length() > 15) {
            return false;
        }
        // Whitespace is not a symbol the rule allows.
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return LETTER.matcher(password).find() && DIGIT.matcher(password).find();
    }
}
