package com.talnolio.liverebel.api.utils;

public class StringUtils {
  /**
   * The trimmed string, or null when it is null or only whitespace.
   */
  public static String trimToNull(String s) {
    if (s == null) {
      return null;
    }
    s = s.trim();
    return s.length() == 0 ? null : s;
  }
}
