package com.talnolio.liverebel.api;

/**
 * The Command Center denied access (HTTP 403).
 */
public class Forbidden extends Error {
  public Forbidden(String url, int status, String message) {
    super(url, status, message);
  }
}
