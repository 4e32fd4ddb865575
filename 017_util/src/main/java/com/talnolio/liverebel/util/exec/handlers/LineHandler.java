package com.talnolio.liverebel.util.exec.handlers;

/**
 * Receives a process's output one line at a time.
 */
public interface LineHandler {

  void line(String line);
}
