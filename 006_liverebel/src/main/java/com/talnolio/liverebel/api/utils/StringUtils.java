package com.talnolio.liverebel.api.utils;

public class StringUtils {
  /**
   * The trimmed string, or null when it is null or only whitespace.
   */
  public static String trimToNull(String s) {
    return org.apache.commons.lang.StringUtils.trimToNull(s);
  }
}
