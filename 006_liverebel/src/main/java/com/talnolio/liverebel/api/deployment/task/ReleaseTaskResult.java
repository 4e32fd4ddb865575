/*
 * A task result whose info snapshot is narrowed to UpdateInfo.
 */
package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.update.UpdateInfo;

public interface ReleaseTaskResult extends TaskResult {
  @Override
  UpdateInfo getTaskInfoSnapshot();
}
