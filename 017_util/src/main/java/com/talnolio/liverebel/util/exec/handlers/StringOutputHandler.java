package com.talnolio.liverebel.util.exec.handlers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the process's standard output as a string; error lines are logged under the given name.
 */
public class StringOutputHandler extends OutputHandler {

  private static final Logger log = LoggerFactory.getLogger(StringOutputHandler.class);

  private final String name;
  private final StringBuffer out = new StringBuffer();

  public StringOutputHandler(String name) {
    this.name = name;
  }

  @Override
  protected void line(String line, boolean error) {
    if (error) {
      log.debug("[{}] {}", name, line);
    } else {
      out.append(line).append('\n');
    }
  }

  /**
   * The standard output read so far, one line per line; complete once ExecUtil.execute has returned.
   */
  public String getString() {
    return out.toString();
  }
}
