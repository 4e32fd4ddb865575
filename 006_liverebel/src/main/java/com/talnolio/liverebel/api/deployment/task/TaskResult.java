package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.update.TaskInfo;

/**
 * The outcome of a task run by the Command Center.
 */
public interface TaskResult {
  Long getTaskId();

  TaskInfo getTaskInfoSnapshot();
}
