/*
 * Task result that also carries a deployment, returned from get alongside the inherited task id
 * and task info.
 */
package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.update.TaskInfo;

final class CreateTaskResultImpl extends TaskResultImpl<TaskInfo> implements CreateTaskResult {
  private final Deployment deployment;

  public CreateTaskResultImpl(final Deployment deployment, final TaskInfo taskInfo) {
    super(taskInfo);
    this.deployment = deployment;
  }

  @Override
  public Deployment get() {
    return deployment;
  }
}
