package app.ui2;

/**
 * A login page that SessionRestorer tells when a restored login may go on to the main screen.
 */
public interface LoginListener2 {
}
