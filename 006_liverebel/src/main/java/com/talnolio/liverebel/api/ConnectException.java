package com.talnolio.liverebel.api;

/**
 * The Command Center could not be reached, or the server reached is not a Command Center.
 */
public class ConnectException extends RuntimeException {
  private final String url;

  public ConnectException(String url, String message) {
    super(message);
    this.url = url;
  }

  public String getURL() {
    return url;
  }
}
