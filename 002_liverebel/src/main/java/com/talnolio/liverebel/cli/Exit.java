package com.talnolio.liverebel.cli;

/**
 * Exception representing controlled exit from the program.
 */
public class Exit extends RuntimeException {
  private int code;

  /**
   * t must not be null. The code becomes the process exit status in Main.execute.
   */
  public Exit(int code, Throwable t) {
    super(t.getMessage(), t);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
