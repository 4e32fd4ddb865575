/*
 * Classifies server kinds by identity checks on constants and parses a constant name.
 */
package com.talnolio.liverebel.util;

public enum ServerKind {
  DATABASE, FILE, WEB_PROXY, APPSERVER, STANDALONE;

  /**
   * STANDALONE also counts as an app server, so two kinds return true.
   */
  public boolean isAppServer() {
    return (this == APPSERVER || this == STANDALONE);
  }

  public boolean isDatabase() {
    return (this == DATABASE);
  }

  public boolean isFile() {
    return (this == FILE);
  }

  public boolean isWebProxy() {
    return (this == WEB_PROXY);
  }

  public boolean isStandalone() {
    return (this == STANDALONE);
  }

  public boolean hasFileServerCapability() {
    return isFile() || isWebProxy();
  }

  /**
   * Null yields null; any other name must match a constant exactly, case included, or valueOf
   * throws IllegalArgumentException.
   */
  public static ServerKind forName(String name) {
    return name == null ? null : Enum.valueOf(ServerKind.class, name);
  }
}
