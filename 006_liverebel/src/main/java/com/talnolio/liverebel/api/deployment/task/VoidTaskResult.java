/*
 * A task result for actions that create no task: both the id and the snapshot are null.
 */
package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.update.TaskInfo;

public class VoidTaskResult implements TaskResult {

  @Override
  public Long getTaskId() {
    return null;
  }

  @Override
  public TaskInfo getTaskInfoSnapshot() {
    return null;
  }
  
}
