package com.talnolio.liverebel.api.deployment.preparedaction;

/**
 * A prepared action on deployment.
 *
 */
public interface PreparedAction<T> {

  /**
   * Executes action.
   */
  T execute();

}
