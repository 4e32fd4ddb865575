/*
 * Collects deploy and expand operations for one deployment and sends them together to
 * Deploy/deployMany. deploy and expand each create an operation through their factory, store it
 * and return it so the caller can configure it before execute. execute merges both lists,
 * serializes them into one JSON array, posts it and turns the response's task info into a create
 * result.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.DeployOperation;
import com.talnolio.liverebel.api.deployment.application.operation.ExpandOperation;
import com.talnolio.liverebel.api.deployment.application.operation.Operation;
import com.talnolio.liverebel.api.deployment.application.operation.factories.DeployOperationFactory;
import com.talnolio.liverebel.api.deployment.application.operation.factories.ExpandOperationFactory;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.update.TaskInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.util.dto.DeployAppParamsDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class PreparedAddImpl implements PreparedAdd {

  private final Deployment deployment;
  /**
   * Each kind is kept in its own list and the lists are merged only in execute, so deploy entries
   * always come before expand entries in the posted array whatever the call order.
   */
  private final Collection<DeployOperation> deployOperations = new ArrayList<>();
  private final Collection<ExpandOperation> expandOperations = new ArrayList<>();
  private final HttpConnection con;
  private final DeployOperationFactory deployOperationFactory;
  private final ExpandOperationFactory expandOperationFactory;
  private final DeploymentOperationsToJsonSerializer jsonSerializer;
  private final UpdateInfoDeserializer updateInfoDeserializer;

  public PreparedAddImpl(Deployment deployment, HttpConnection con,
      DeploymentOperationsToJsonSerializer jsonSerializer,
      UpdateInfoDeserializer updateInfoDeserializer,
      DeployOperationFactory deployOperationFactory,
      ExpandOperationFactory expandOperationFactory) {
    this.deployment = deployment;
    this.con = con;
    this.deployOperationFactory = deployOperationFactory;
    this.expandOperationFactory = expandOperationFactory;
    this.jsonSerializer = jsonSerializer;
    this.updateInfoDeserializer = updateInfoDeserializer;
  }

  @Override
  public DeployOperation deploy(String appId) {
    // Null ids are rejected here, before the factory is reached. Repeated ids are not checked and
    // produce separate entries.
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    DeployOperation op = deployOperationFactory.newOperation(appId);
    deployOperations.add(op);
    return op;
  }

  @Override
  public ExpandOperation expand(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    ExpandOperation op = expandOperationFactory.newOperation(appId);
    expandOperations.add(op);
    return op;
  }

  @Override
  public CreateTaskResult execute() {
    // TODO What would happen if both deploy and expand apps?
    List<Operation<DeployAppParamsDto>> list = new ArrayList<>();
    // Both lists fit one list of Operation<DeployAppParamsDto>, which lets a single buildJson call
    // serialize them. Every operation is validated there before the post, so one invalid operation
    // means no request is sent. With no operations added, "[]" is still posted.
    list.addAll(deployOperations);
    list.addAll(expandOperations);
    String json = jsonSerializer.buildJson(list);
    String response = con.post("Deploy/deployMany", new ParamsMap()
        .put("json", json));
    // The shared deserializer reads the response into the task info, which the result wraps
    // together with the deployment.
    TaskInfo taskInfo = updateInfoDeserializer.getUpdateInfo(response);
    return TaskResults.newCreateTaskResult(deployment, taskInfo);
  }

}
