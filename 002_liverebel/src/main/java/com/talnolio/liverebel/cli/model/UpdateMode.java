/*
 * Enumerates the update strategies and turns user text into one.
 */
package com.talnolio.liverebel.cli.model;

public enum UpdateMode {

  AUTO,
  HOTPATCH,
  OFFLINE,
  ROLLING;

  public static UpdateMode get(String modeStr) {
    if (modeStr == null) {
      throw new IllegalArgumentException("Update mode can't be null");
    } else {
      try {
        // Input is trimmed and upper-cased, so " rolling " gives ROLLING. Unknown names throw
        // RuntimeException, not IllegalArgumentException.
        return valueOf(modeStr.trim().toUpperCase());
      } catch (IllegalArgumentException e) {
        throw new RuntimeException("Update mode " + modeStr + " is not supported!");
      }
    }
  }
}
