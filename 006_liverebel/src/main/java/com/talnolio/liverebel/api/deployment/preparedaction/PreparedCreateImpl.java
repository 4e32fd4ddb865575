/*
 * Collects deploy operations for a deployment being created and sends them on execute. With no
 * operations, the deployment is created empty by posting only its name. Otherwise the operations
 * are serialized by DeploymentOperationsToJsonSerializer and posted to Deploy/deployMany, and the
 * response gives the task info for the result.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.DeployOperation;
import com.talnolio.liverebel.api.deployment.application.operation.factories.DeployOperationFactory;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.update.TaskInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

final class PreparedCreateImpl implements PreparedCreate {

  private final Deployment createdDeployment;
  /**
   * Filled by deploy in call order and read only by execute. Nothing clears it, so calling execute
   * twice sends the same operations again.
   */
  private final Collection<DeployOperation> ops = new ArrayList<>();
  private final HttpConnection con;
  private final DeployOperationFactory deployOperationFactory;
  private final DeploymentOperationsToJsonSerializer jsonSerializer;
  private final UpdateInfoDeserializer updateInfoDeserializer;

  public PreparedCreateImpl(Deployment created, HttpConnection con,
      DeploymentOperationsToJsonSerializer jsonSerializer,
      UpdateInfoDeserializer updateInfoDeserializer,
      DeployOperationFactory deployOperationFactory) {
    this.createdDeployment = created;
    this.con = con;
    this.deployOperationFactory = deployOperationFactory;
    this.jsonSerializer = jsonSerializer;
    this.updateInfoDeserializer = updateInfoDeserializer;
  }

  @Override
  public DeployOperation deploy(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    DeployOperation op = deployOperationFactory.newOperation(appId);
    ops.add(op);
    return op;
  }

  @Override
  public CreateTaskResult execute() {
    // The empty case sends a JSON object holding only the deployment name under "name". Its
    // response is not read, so the returned result carries null task info.
    if (ops.isEmpty()) {
      JsonObject nameObj = new JsonObject();
      nameObj.addProperty("name", createdDeployment.getName());
      String json = new Gson().toJson(nameObj);
      con.post("Deployments/createEmptyDeployment", new ParamsMap()
          .put("json", json));
      return TaskResults.newCreateTaskResult(createdDeployment, null);
    } else {
      // Each operation is validated while the JSON is built, so an invalid one throws before any
      // request is made.
      String json = jsonSerializer.buildJson(ops);
      String response = con.post("Deploy/deployMany", new ParamsMap()
          .put("json", json));
      TaskInfo taskInfo = updateInfoDeserializer.getUpdateInfo(response);
      return TaskResults.newCreateTaskResult(createdDeployment, taskInfo);
    }
  }

}
