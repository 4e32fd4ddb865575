/*
 * Builds the prepared-action objects that collect operations for one deployment and later send
 * them to the server in one request. Every method creates fresh operation factories and, where
 * needed, a fresh DeploymentOperationsToJsonSerializer bound to the same deployment, so operations
 * and error messages refer to it. The HTTP connection and one UpdateInfoDeserializer are shared by
 * all actions made here. Each returned object is independent and keeps its own list of operations
 * until execute is called.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.factories.DeployOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.ExpandOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.MoveOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UndeployOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UpdateOperationFactory;
import com.talnolio.liverebel.api.impl.GsonParser;

public class PreparedActionsFactory {

  private final HttpConnection con;
  private final GsonParser parser;
  private final CCInternalOperations internalOps;
  private final CommandCenter commandCenter;
  private final UpdateInfoDeserializer updateInfoDeserializer;

  public PreparedActionsFactory(HttpConnection con, GsonParser parser,
      CCInternalOperations internalOps, CommandCenter commandCenter) {
    this.con = con;
    this.parser = parser;
    this.internalOps = internalOps;
    this.commandCenter = commandCenter;
    // Built once from the parser and shared by every create, add, release and undeploy action,
    // since it only reads server responses.
    updateInfoDeserializer = new UpdateInfoDeserializer(parser);
  }

  public PreparedCreate newCreate(Deployment created) {
    DeployOperationFactory deployOperationFactory = new DeployOperationFactory(created, commandCenter);
    // The serializer and the operation factory are both bound to the deployment being created, so
    // failure messages carry its name.
    DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, created);
    return new PreparedCreateImpl(created, con, jsonSerializer, updateInfoDeserializer, deployOperationFactory);
  }

  public PreparedAdd newAdd(Deployment deployment) {
    DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, deployment);
    DeployOperationFactory deployOperationFactory = new DeployOperationFactory(deployment, commandCenter);
    // Add needs both factories because PreparedAddImpl sends deploy and expand operations together
    // in one request.
    ExpandOperationFactory expandOperationFactory = new ExpandOperationFactory(deployment, commandCenter);
    return new PreparedAddImpl(deployment, con, jsonSerializer, updateInfoDeserializer, deployOperationFactory, expandOperationFactory);
  }

  public PreparedRelease newRelease(Deployment deployment) {
    UpdateOperationFactory updateOperationFactory = new UpdateOperationFactory(deployment, commandCenter);
    DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, deployment);
    // Only release gets a context provider, which is used after the server accepts the update to
    // follow it by its id.
    UpdateContextImplProvider updateContextImplProvider = new UpdateContextImplProvider(con, parser);
    return new PreparedReleaseImpl(deployment, con, jsonSerializer, updateInfoDeserializer, updateOperationFactory, updateContextImplProvider);
  }

  public PreparedUndeploy newUndeploy(Deployment deployment) {
    UndeployOperationFactory undeployOperationFactory = new UndeployOperationFactory(deployment, commandCenter);
    DeploymentOperationsToJsonSerializer jsonSerializer = new DeploymentOperationsToJsonSerializer(internalOps, deployment);
    return new PreparedUndeployImpl(deployment, con, jsonSerializer, updateInfoDeserializer, undeployOperationFactory);
  }

  public PreparedMove newMove(Deployment source, Deployment target) {
    // The operation factory is bound to the source only. The target goes to PreparedMoveImpl,
    // which builds its own JSON and so gets no serializer.
    MoveOperationFactory moveOperationFactory = new MoveOperationFactory(source, commandCenter);
    return new PreparedMoveImpl(source, target, con, moveOperationFactory);
  }

}
