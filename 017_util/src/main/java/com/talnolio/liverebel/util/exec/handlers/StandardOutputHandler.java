package com.talnolio.liverebel.util.exec.handlers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes every line of the process's standard output and error stream to the added line handlers.
 */
public class StandardOutputHandler extends OutputHandler {

  private final List<LineHandler> handlers = new CopyOnWriteArrayList<LineHandler>();

  /**
   * Prints the lines to this process's standard output, prefixed with the given name.
   */
  public StandardOutputHandler redirectToStandardOutput(final String name) {
    handlers.add(new LineHandler() {
      public void line(String line) {
        System.out.println("[" + name + "] " + line);
      }
    });
    return this;
  }

  public StandardOutputHandler add(LineHandler handler) {
    handlers.add(handler);
    return this;
  }

  @Override
  protected void line(String line, boolean error) {
    for (LineHandler h : handlers) {
      h.line(line);
    }
  }
}
