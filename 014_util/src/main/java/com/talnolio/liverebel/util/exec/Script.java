/*
 * Pairs a display name with a ScriptSource and a timeout in milliseconds. Reading the text,
 * writing a file and checking validity all go straight to the source, so a Script holds no script
 * text of its own.
 */
package com.talnolio.liverebel.util.exec;

import com.talnolio.liverebel.util.managedconf.UnresolvedPropertyException;

import java.io.File;
import java.io.IOException;

public class Script {
  
  private static final long DEFAULT_TIMEOUT = 1000 * 60 * 60;
  
  private final String name;
  
  private final ScriptSource source;
  
  /**
   * Zero or less marks the timeout as unset, and getTimeout then reports DEFAULT_TIMEOUT, which is
   * 3,600,000 ms.
   */
  private long timeout = -1;
  
  
  public Script(String name, ScriptSource source) {
    this.name = name;
    this.source = source;
  }
  
  public Script(String name, ScriptSource source, long timeout) {
    this.name = name;
    this.source = source;
    this.timeout = timeout;
  }
  
  public boolean hasValidSource() {
    return source.isValidSource();
  }
  
  public String getSourceString() throws IOException {
    return source.getSource();
  }
  
  public String getName() {
    return name;
  }
  
  public ScriptSource getSource() {
    return source;
  }
  
  public long getTimeout() {
    return timeout > 0 ? timeout : DEFAULT_TIMEOUT;
  }
  
  public boolean fillFile(File file) throws IOException, UnresolvedPropertyException {
    return source.fillFile(file);
  }
  
  @Override
  public String toString() {
    return "Script: " + name + " [timeout = " + timeout + "ms, s = " + source + "";
  }

  /**
   * Only fills an unset timeout. A Script built with 5000 keeps 5000. One built with 0 or -1 takes
   * the argument, or 3,600,000 ms if the argument is not positive.
   */
  public void setTimeout(long timeout) {
    if (this.timeout <= 0) {
      this.timeout = timeout <= 0 ? DEFAULT_TIMEOUT : timeout;
    }
  }

}
