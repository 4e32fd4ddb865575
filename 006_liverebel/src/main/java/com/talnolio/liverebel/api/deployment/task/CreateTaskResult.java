/*
 * A task result that also carries the deployment the task created.
 */
package com.talnolio.liverebel.api.deployment.task;

import com.talnolio.liverebel.api.deployment.Deployment;

public interface CreateTaskResult extends TaskResult {
  /**
   * The deployment created.
   */
  Deployment get();
}
