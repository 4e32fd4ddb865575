/*
 * Collects undeploy operations for applications of one deployment and sends them together in one
 * request when execute is called. Requested ids are checked against the deployment before an
 * operation is created. execute serializes all collected operations, posts them and parses the
 * response into task info. Depending on the deployment's application map, it also asks the server
 * to remove the deployment by name.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.operation.UndeployOperation;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UndeployOperationFactory;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.deployment.update.TaskInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

final class PreparedUndeployImpl implements PreparedUndeploy {
  private final Deployment deployment;
  private final Collection<UndeployOperation> ops = new ArrayList<UndeployOperation>();

  private final HttpConnection con;
  private final UndeployOperationFactory undeployOperationFactory;
  private final DeploymentOperationsToJsonSerializer jsonSerializer;
  private final UpdateInfoDeserializer updateInfoDeserializer;

  public PreparedUndeployImpl(final Deployment deployment,
                              final HttpConnection con,
                              final DeploymentOperationsToJsonSerializer jsonSerializer,
                              final UpdateInfoDeserializer updateInfoDeserializer,
                              final UndeployOperationFactory undeployOperationFactory) {
    this.deployment = deployment;
    this.con = con;
    this.undeployOperationFactory = undeployOperationFactory;
    this.jsonSerializer = jsonSerializer;
    this.updateInfoDeserializer = updateInfoDeserializer;
  }

  @Override
  public UndeployOperation undeploy(String appId) {
    // Unknown ids are rejected up front, so the serialized request only names applications present
    // in the deployment.
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    } else if (deployment.getApplication(appId) == null) {
      throw new IllegalArgumentException(String.format("Deployment does not contain application with id %s", appId));
    }

    final UndeployOperation op = undeployOperationFactory.newOperation(appId);
    ops.add(op);
    return op;
  }

  @Override
  public TaskResult execute() {
    // Every operation collected so far goes into one json parameter. Nothing clears the list, so a
    // second execute sends them again.
    final String json = jsonSerializer.buildJson(ops);
    final String response = con.post("Undeploy/undeployMany", new ParamsMap().put("json",json));
    // The undeploy response is parsed with the same deserializer used for updates, giving the task
    // info for the result.
    final TaskInfo undeployTaskInfo = updateInfoDeserializer.getUpdateInfo(response);

    // The map is read after the undeploy request, so the check sees whatever the deployment object
    // reports at that point.
    final Map<String, Application> applicationMap = deployment.getApplications();

    // a deployment without applications is removed as well
    if (applicationMap.isEmpty()) {
      con.post("Deployments/removeDeployment", new ParamsMap().put("name", deployment.getName()));
    }

    // The result wraps only the undeploy task; the response of the removal call is not inspected.
    return TaskResults.newTaskResult(undeployTaskInfo);
  }
}
