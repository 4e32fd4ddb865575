package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.deployment.application.operation.DeployOperation;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;

/**
 * Prepared create deployment operation for prepared deployment
 *
 */
public interface PreparedCreate extends PreparedAction<CreateTaskResult> {

  /**
   * Adds deploy application operation.
   *
   * @param appId New Application ID
   */
  DeployOperation deploy(String appId);

}
