package com.talnolio.liverebel.util.managedconf.api;

/**
 * 
 * <p>Sources to get configuration values. Used as part of the unique name for configuration. </p>
 *
 */
public enum ConfScope {
  /**
   * the source, i.e. set of properties that would be applied everywhere
   */
  GLOBAL("global"),
  /**
   * the source, i.e. set of properties that would be applied only within a serverGroup
   */
  SERVER_GROUPS("serverGroups"),
  /**
   * the source, i.e. set of properties that would be applied only to this particular server
   */
  SERVERS("servers");

  /**
   * Directory name for the scope, separate from the display text built by toString(String).
   */
  public final String scopeDirName;

  ConfScope(String scopeDirName) {
    this.scopeDirName = scopeDirName;
  }

  /**
   * scopeName is ignored for GLOBAL; others give e.g. "Server(name=web1)".
   */
  public String toString(String scopeName) {
    if (this == GLOBAL) {
      return "global";
    }
    if (this == SERVER_GROUPS) {
      return "ServerGroup(name=" + scopeName + ")";
    }
    if (this == SERVERS) {
      return "Server(name=" + scopeName + ")";
    }
    // Reached only if a constant is added without a branch here.
    throw new IllegalArgumentException("Unimplemented for " + name());
  }
}
