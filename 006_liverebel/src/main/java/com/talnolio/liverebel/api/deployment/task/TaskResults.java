/*
 * Static factories that wrap task info, and for creation also the new deployment, in result
 * objects typed to the matching result interface.
 */
package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.update.TaskInfo;
import com.talnolio.liverebel.api.update.UpdateInfo;

public class TaskResults {

  public static TaskResult newTaskResult(TaskInfo taskInfo) {
    return new TaskResultImpl<TaskInfo>(taskInfo);
  }

  public static CreateTaskResult newCreateTaskResult(Deployment deployment, TaskInfo taskInfo) {
    return new CreateTaskResultImpl(deployment, taskInfo);
  }

  public static ReleaseTaskResult newUpdateTaskResult(UpdateInfo updateInfo) {
    return new ReleaseTaskResultImpl(updateInfo);
  }

  /**
   * Reuses the generic implementation typed to UpdateInfo, so its inherited snapshot getter
   * satisfies ReleaseTaskResult's narrowed return type.
   */
  private static final class ReleaseTaskResultImpl extends TaskResultImpl<UpdateInfo> implements ReleaseTaskResult {
    ReleaseTaskResultImpl(UpdateInfo updateInfo) {
      super(updateInfo);
    }
  }
}
