package com.talnolio.liverebel.util;

/**
 * Turns ids into strings safe for context paths and file names.
 */
public class SanitizeHelper {

  private static final int SHORT_MAX_LENGTH = 32;
  private static final int SHORT_MIN_LENGTH = 3;

  /**
   * Replaces every character that is not a letter or digit with '-', keeping the length, e.g.
   * "my app.v2" becomes "my-app-v2".
   */
  public static String sanitizeNoHash(String input) {
    StringBuilder sb = new StringBuilder(input);
    for (int i = 0; i < sb.length(); i++) {
      if (!Character.isLetterOrDigit(sb.charAt(i))) {
        sb.setCharAt(i, '-');
      }
    }
    return sb.toString();
  }

  /**
   * Like {@link #sanitizeNoHash(String)}, cut to at most 32 characters and padded with '-' to at
   * least 3 (a temp-file prefix needs 3).
   */
  public static String sanitizeShort(String input) {
    StringBuilder sb = new StringBuilder(sanitizeNoHash(input));
    if (sb.length() > SHORT_MAX_LENGTH) {
      sb.setLength(SHORT_MAX_LENGTH);
    }
    while (sb.length() < SHORT_MIN_LENGTH) {
      sb.append('-');
    }
    return sb.toString();
  }
}
