package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.deployment.application.operation.ModifyOperation;
import com.talnolio.liverebel.api.deployment.task.VoidTaskResult;

/**
 * Collects modify operations per application; all of them are sent together in one request when
 * executed.
 */
public interface PreparedModify extends PreparedAction<VoidTaskResult> {

  /**
   * Method used to get wrapper class for defining database schemas and servers to move to selected deployment.
   *
   * @param appId of application to be modified.
   * @return modify operation for the application
   */
  public ModifyOperation move(String appId);
  
}
