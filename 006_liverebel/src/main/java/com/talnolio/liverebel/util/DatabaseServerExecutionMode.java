package com.talnolio.liverebel.util;

/**
 * Where a database server's changes are executed: by the server itself or through a proxy.
 */
public enum DatabaseServerExecutionMode {
  STANDALONE,
  PROXY;

  /**
   * The mode of the given name, or null for null.
   */
  public static DatabaseServerExecutionMode forName(String name) {
    return name == null ? null : valueOf(name);
  }
}
