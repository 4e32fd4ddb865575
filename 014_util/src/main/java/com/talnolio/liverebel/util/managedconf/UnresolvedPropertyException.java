/*
 * Checked exception for placeholders that could not be resolved, holding a map from placeholder
 * name to an Integer.
 */
package com.talnolio.liverebel.util.managedconf;

import java.util.Map;

public class UnresolvedPropertyException extends Exception {

  private static final long serialVersionUID = 1L;

  private final Map<String, Integer> unResolvedCounter;

  public UnresolvedPropertyException(Map<String, Integer> unResolvedCounter) {
    super();
    this.unResolvedCounter = unResolvedCounter;
  }

  @Override
  public String getMessage() {
    // Only the key set is printed, so the Integer values never appear here.
    return "Failed to resolve value from configuration for following placeholders: " + unResolvedCounter.keySet();
  }
}
