/*
 * Unchecked wrapper that carries a message together with its cause.
 */
package com.talnolio.liverebel.diff;

public class DiffException extends RuntimeException {

  public DiffException(String message, Throwable cause) {
    super(message, cause);
  }

}
