package com.talnolio.liverebel.api.deploy;

/**
 * Undeploy object that can either be executed immediately, or configured further.
 *
 *
 * @see ConfigurableUndeploy
 */
public interface PreparedUndeploy {

  /**
   * Execute prepared undeploy. This method provides some guarantees:
   * <ul>
   * <li>If validation fails before execution, exception is thrown.</li>
   * </ul>
   *
   * When executed in a different thread, returns the id of executed deployment.
   */
  public Long execute();
}
