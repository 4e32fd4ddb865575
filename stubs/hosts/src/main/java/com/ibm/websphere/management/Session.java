/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management;

/** Answers to isAlive: which server process answered. */
public class Session {
  private final String processName;

  public Session(String processName) {
    this.processName = processName;
  }

  public String toString() {
    return "Session(" + processName + ")";
  }
}
