/*
 * Holds one task info object and exposes both it and its id. The type parameter lets subclasses
 * return their specific info type.
 */
package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.update.TaskInfo;

class TaskResultImpl<T extends TaskInfo> implements TaskResult {
  private final T taskInfo;

  public TaskResultImpl(final T taskInfo) {
    this.taskInfo = taskInfo;
  }

  @Override
  public Long getTaskId() {
    return taskInfo.getId();
  }

  @Override
  public T getTaskInfoSnapshot() {
    return taskInfo;
  }
}
