/*
 * Checked exception that carries a message and, optionally, a cause.
 */
package app.exception;

public final class AppException extends Exception {
  public AppException(String s) {
    super(s);
  }

  public AppException(String s, Throwable t) {
    super(s, t);
  }
}
