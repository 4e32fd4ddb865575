package com.talnolio.liverebel.api;

/**
 * The Command Center answered with an unexpected HTTP status; the message is the response body.
 */
public class Error extends RuntimeException {
  private final String url;
  private final int status;

  public Error(String url, int status, String message) {
    super(message);
    this.url = url;
    this.status = status;
  }

  public String getURL() {
    return url;
  }

  public int getStatus() {
    return status;
  }
}
