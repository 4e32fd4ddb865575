package com.talnolio.liverebel.api;

/**
 * The uploaded application version already exists on the Command Center.
 */
public class DuplicationException extends RuntimeException {
  public DuplicationException(String message) {
    super(message);
  }
}
