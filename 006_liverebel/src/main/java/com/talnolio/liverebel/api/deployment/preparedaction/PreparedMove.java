package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.deployment.application.operation.MoveOperation;

/**
 * A prepared move app from source to target deployment operation.
 *
 */
public interface PreparedMove extends PreparedAction<Void> {

  /**
   * Adds move app from source deployment to target deployment operation.
   *
   * @param appId Application id to move
   */
  MoveOperation moveApp(String appId);

}
