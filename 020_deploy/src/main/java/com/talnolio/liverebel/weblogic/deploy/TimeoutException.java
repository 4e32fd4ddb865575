/*
 * Checked exception carrying only a message, thrown by ProgressHandler.waitFor when the wait
 * expires.
 */
package com.talnolio.liverebel.weblogic.deploy;

public class TimeoutException extends Exception {

  public TimeoutException(String reason) {
    super(reason);
  }

}
