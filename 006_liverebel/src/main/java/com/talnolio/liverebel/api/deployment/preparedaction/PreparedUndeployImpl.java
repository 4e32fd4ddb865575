/*
 * Collects undeploy operations for applications of one deployment and sends them together in a
 * single request. undeploy validates each id and queues an operation. execute serialises the queue
 * to JSON and posts it; if the deployment then reports no applications, it issues a second request
 * that removes the deployment by name.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.operation.UndeployOperation;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UndeployOperationFactory;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.update.TaskInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

final class PreparedUndeployImpl implements PreparedUndeploy {

  private final Deployment deployment;

  private final Collection<UndeployOperation> ops =
          new ArrayList<UndeployOperation>();

  private final HttpConnection con;

  private final UndeployOperationFactory undeployOperationFactory;

  private final DeploymentOperationsToJsonSerializer jsonSerializer;
  private final UpdateInfoDeserializer updateInfoDeserializer;

  public PreparedUndeployImpl(
    Deployment deployment,
    HttpConnection con,
    DeploymentOperationsToJsonSerializer jsonSerializer,
    UpdateInfoDeserializer updateInfoDeserializer,
    UndeployOperationFactory undeployOperationFactory) {

    this.deployment = deployment;
    this.con = con;
    this.undeployOperationFactory = undeployOperationFactory;
    this.jsonSerializer = jsonSerializer;
    this.updateInfoDeserializer = updateInfoDeserializer;
  }

  /**
   * Uses the same checks as the release path: a null id, or one not in the deployment, throws
   * IllegalArgumentException before anything is queued.
   */
  public UndeployOperation undeploy(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    }

    if (deployment.getApplication(appId) == null) {
      throw new IllegalArgumentException(String.format("Deployment %s does not contain application with id %s",
        deployment.getName(), appId));
    }

    UndeployOperation op = undeployOperationFactory.newOperation(appId);

    ops.add(op);

    return op;
  }

  public TaskResult execute() {
    String json = jsonSerializer.buildJson(ops);
    // The response is parsed with the same deserializer used for updates, which yields the task
    // info for the result.
    String response = con.post("Undeploy/undeployMany", new ParamsMap().put("json", json));
    TaskInfo undeployTaskInfo = updateInfoDeserializer.getUpdateInfo(response);
    // When the deployment's application map is empty at this point, the deployment itself is
    // removed; that removal's response is not read, so the result reflects only the undeploy task.
    Map<String, Application> applicationMap = deployment.getApplications();
    if (applicationMap.isEmpty()) {
      con.post("Deployments/removeDeployment", (new ParamsMap().put("name", deployment.getName())));
    }
    return TaskResults.newTaskResult(undeployTaskInfo);
  }

}
