/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The host's log. Messages go to standard output when enabled (system property "rebel.log", default true),
 * trace messages only when "rebel.log.trace" is true; errorEcho always prints, to standard error.
 */
public class Logger {

  private final String prefix;

  Logger(String prefix) {
    this.prefix = prefix;
  }

  public Logger prefix(String p) {
    return new Logger(prefix + p);
  }

  public boolean isEnabled() {
    return !"false".equals(System.getProperty("rebel.log"));
  }

  public boolean isTraceEnabled() {
    return isEnabled() && Boolean.getBoolean("rebel.log.trace");
  }

  public void log(String message) {
    if (isEnabled()) print(System.out, message);
  }

  public void trace(String message) {
    if (isTraceEnabled()) print(System.out, "[trace] " + message);
  }

  public void error(Throwable t) {
    if (isEnabled()) print(System.out, "[error] " + stackTrace(t));
  }

  public void errorEcho(Throwable t) {
    print(System.err, "[error] " + stackTrace(t));
  }

  private void print(PrintStream out, String message) {
    out.println("[host] " + prefix + message);
  }

  private static String stackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString().trim();
  }
}
