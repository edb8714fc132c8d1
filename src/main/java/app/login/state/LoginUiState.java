/*
 * A single mutable flag that starts false, as Java booleans do by default.
 */
package app.login.state;

/**
 * The one-tap login page's record of the user's answer to the privacy terms: set when the check
 * box is ticked and login goes on, cleared when consent is asked again.
 */
public final class LoginUiState {
    public boolean agreed;
}
