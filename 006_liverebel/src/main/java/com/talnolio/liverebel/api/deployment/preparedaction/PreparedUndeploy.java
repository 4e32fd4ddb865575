package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.deployment.application.operation.UndeployOperation;
import com.talnolio.liverebel.api.deployment.task.TaskResult;

/**
 * Prepared undeploy deployment operation for prepared deployment.
 *
 */
public interface PreparedUndeploy extends PreparedAction<TaskResult> {

  /**
   * Adds undeploy operation.
   *
   * @param appId Application to undeploy
   */
  UndeployOperation undeploy(String appId);

}
