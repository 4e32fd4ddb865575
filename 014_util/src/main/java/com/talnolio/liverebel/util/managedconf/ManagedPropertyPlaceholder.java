/*
 * Builds the $LR{name} placeholder text used by the properties substitutor, either plain or
 * prefixed with PLACEHOLDER_ESCAPER.
 */
package com.talnolio.liverebel.util.managedconf;

public abstract class ManagedPropertyPlaceholder {
  public static final String DEFAULT_SUBSTITUTOR_VAR_PREFIX = "$LR{";
  public static final String DEFAULT_SUBSTITUTOR_VAR_SUFFIX = "}";
  public static final char PLACEHOLDER_ESCAPER = '$';

  public static String getPlaceholder(String propertyName) {
    return DEFAULT_SUBSTITUTOR_VAR_PREFIX + propertyName + DEFAULT_SUBSTITUTOR_VAR_SUFFIX;
  }

  /**
   * For name "a" this yields "$$LR{a}".
   */
  public static String getEscapedPlaceholder(String propertyName) {
    return PLACEHOLDER_ESCAPER + getPlaceholder(propertyName);
  }
}
