package com.talnolio.liverebel.api;

/**
 * The Command Center refused the request because it conflicts with its current state (HTTP 409).
 */
public class Conflict extends RuntimeException {
  public Conflict(String message) {
    super(message);
  }
}
