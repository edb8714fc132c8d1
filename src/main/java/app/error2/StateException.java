/*
 * Checked exception holding just a message; no cause is attached.
 */
package app.error2;

public final class StateException extends Exception {

  private static final long serialVersionUID = 1L;

  public StateException(String msg) {
    super(msg);
  }
}
