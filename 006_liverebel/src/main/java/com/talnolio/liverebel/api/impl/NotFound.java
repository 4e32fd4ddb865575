package com.talnolio.liverebel.api.impl;

/**
 * The Command Center has no such resource (HTTP 404).
 */
public class NotFound extends com.talnolio.liverebel.api.Error {
  public NotFound(String url, int status, String message) {
    super(url, status, message);
  }
}
