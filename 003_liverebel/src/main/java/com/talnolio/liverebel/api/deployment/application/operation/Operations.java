/*
 * Static factories for the package-private operation classes. The private constructor blocks
 * instances, and each call returns a new operation.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;

public final class Operations {
  private Operations() {
  }

  public static DeployOperation newDeployOperation(final Deployment deployment,
                                                   final String applicationId,
                                                   final CommandCenter commandCenter) {
    return new DeployOperationImpl(deployment, applicationId, commandCenter);
  }

  public static ExpandOperation newExpandOperation(final Deployment deployment,
                                                   final String applicationId,
                                                   final CommandCenter commandCenter) {
    // The expand operation runs init at once, so a deployment or application the command center
    // cannot find fails here with IllegalArgumentException rather than later.
    return new ExpandOperationImpl(deployment, applicationId, commandCenter).init();
  }

  /**
   * Undeploy, move and update take no command center and work only from the deployment object
   * passed in.
   */
  public static UndeployOperation newUndeployOperation(final Deployment deployment, final String applicationId) {
    return new UndeployOperationImpl(deployment, applicationId);
  }

  public static MoveOperation newMoveOperation(final Deployment source, final String applicationId) {
    return new MoveOperationImpl(source, applicationId);
  }

  public static UpdateOperation newUpdateOperation(final Deployment deployment, final String applicationId)  {
    return new UpdateOperationImpl(deployment, applicationId);
  }
}
