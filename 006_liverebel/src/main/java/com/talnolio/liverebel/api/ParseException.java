package com.talnolio.liverebel.api;

/**
 * A response of the Command Center could not be read.
 */
public class ParseException extends RuntimeException {
  private final String response;

  public ParseException(String response, String message) {
    super(message);
    this.response = response;
  }

  public String getResponse() {
    return response;
  }
}
