/*
 * Lists and looks up deployments by name, starts creating one, deletes one with or without script
 * execution, and renames one.
 */
package com.talnolio.liverebel.api.deployment;

import com.talnolio.liverebel.api.deployment.preparedaction.PreparedCreate;
import com.talnolio.liverebel.api.deployment.task.TaskResult;

import java.util.Map;

public interface DeploymentOperations {
  Map<String, Deployment> getDeployments();

  Deployment getDeployment(String name);

  PreparedCreate startCreate(String name);

  TaskResult delete(Deployment deployment);

  TaskResult delete(Deployment deployment, boolean disableScriptExecution);

  void rename(Deployment deployment, String name);
}
