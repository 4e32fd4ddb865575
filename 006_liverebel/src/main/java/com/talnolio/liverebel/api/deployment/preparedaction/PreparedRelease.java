package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperation;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;

/**
 * Prepared release deployment operation for prepared deployment.
 *
 */
public interface PreparedRelease extends PreparedAction<TaskResult> {

  /**
   * Adds update application operation.
   *
   * <p>Exception will be thrown if trying to update a non-existing application
   *
   * @param appId Application to update
   */
  UpdateOperation update(String appId);

  /**
   * Starts update and waits until update is finished.
   */
  ReleaseTaskResult execute();

  /**
   * Starts update and waits until update is paused.
   */
  PausedUpdate executeWithPause();

  /**
   * Starts update. Returns immediately when update has been started.
   */
  RunningUpdate start();

  /**
   * Starts update with pause. Returns immediately when update has been started.
   */
  PausingUpdate startWithPause();

}
