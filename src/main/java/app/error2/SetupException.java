/*
 * Checked exception carrying only a message string, with no cause.
 */
package app.error2;

public final class SetupException extends Exception {
  private static final long serialVersionUID = 1L;

  public SetupException(String msg) {
    super(msg);
  }
}
