/*
 * Static factory that picks the concrete builder for each operation kind, so callers only ever
 * hold the public interfaces. Each method takes the same three inputs: a deployment, an
 * application id and the command center.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;

public final class Operations {
  /**
   * Holds no state and cannot be instantiated.
   */
  private Operations() { }

  public static DeployOperation newDeployOperation(Deployment deployment, String appId, CommandCenter commandCenter) {
    return new DeployOperationImpl(deployment, appId, commandCenter);
  }

  public static ExpandOperation newExpandOperation(Deployment deployment, String appId, CommandCenter commandCenter) {
    // Only the expand builder is passed through init() before being returned; keep that call if
    // construction changes.
    return new ExpandOperationImpl(deployment, appId, commandCenter).init();
  }

  public static UndeployOperation newUndeployOperation(Deployment deployment, String appId, CommandCenter commandCenter) {
    return new UndeployOperationImpl(deployment, appId, commandCenter);
  }

  public static MoveOperation newMoveOperation(Deployment sourceDeployment, String appId, CommandCenter commandCenter) {
    return new MoveOperationImpl(sourceDeployment, appId, commandCenter);
  }

  public static UpdateOperation newUpdateOperation(Deployment sourceDeployment, String appId, CommandCenter commandCenter) {
    return new UpdateOperationImpl(sourceDeployment, appId, commandCenter);
  }

  public static ModifyOperation newModifyDeploymentOperation(Deployment sourceDeployment, String appId) {
    return new ModifyOperationImpl(sourceDeployment, appId);
  }

}
