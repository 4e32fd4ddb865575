package com.talnolio.liverebel.api.deploy;

/**
 * Deployment object that can either be executed immediately, or configured further.
 * 
 * 
 * @see ConfigurableDeploy
 */
public interface PreparedDeploy {

  /**
   * Execute prepared deploy. This method provides some guarantees:
   * <ul>
   * <li>If validation fails before execution, exception is thrown.</li>
   * </ul>
   */
  public Long execute();
}
