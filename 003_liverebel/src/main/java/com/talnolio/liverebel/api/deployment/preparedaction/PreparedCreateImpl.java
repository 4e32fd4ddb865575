/*
 * Gathers deploy operations for a deployment that does not exist yet and, on execute, asks
 * CommandCenter to create it. deploy registers each new operation built by the factory. execute
 * picks one of two requests depending on whether any operation was registered, and returns a
 * create result tied to the same Deployment object in both cases.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.DeployOperation;
import com.talnolio.liverebel.api.deployment.application.operation.factories.DeployOperationFactory;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.deployment.update.TaskInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Collector for the create instance configurations and entry point to getting started with creation business.
 * The collected operations are posted to CommandCenter, which creates the new deployment.
 */
final class PreparedCreateImpl implements PreparedCreate {

    private final Deployment createdDeployment;
    /**
     * Filled only through deploy; whether it is empty at execute time selects which request is
     * sent.
     */
    private final Collection<DeployOperation> ops = new ArrayList<DeployOperation>();
    private final HttpConnection con;
    private final DeployOperationFactory deployOperationFactory;

    // to build the dto from deployment actions to make it easier to actually pass the stuff to CommandCenter
    private final DeploymentOperationsToJsonSerializer jsonSerializer;
    private final UpdateInfoDeserializer updateInfoDeserializer;

    public PreparedCreateImpl(Deployment created,
                              HttpConnection con,
                              DeploymentOperationsToJsonSerializer jsonSerializer,
                              UpdateInfoDeserializer updateInfoDeserializer,
                              DeployOperationFactory deployOperationFactory) {
        this.createdDeployment = created;
        this.con = con;
        this.deployOperationFactory = deployOperationFactory;
        this.jsonSerializer = jsonSerializer;
        this.updateInfoDeserializer = updateInfoDeserializer;
    }

    /**
     * A null id is rejected before the factory is called, so no operation is created or stored for
     * it.
     */
    public DeployOperation deploy(String appId) {
        if (appId == null) throw new IllegalArgumentException("Application id not set");
        DeployOperation op = deployOperationFactory.newOperation(appId);
        ops.add(op);
        return op;
    }


    public CreateTaskResult execute() {
        if (ops.isEmpty()) {
            // no applications: create an empty deployment
            String json = new Gson().toJson(Collections.singletonMap("name", createdDeployment.getName()));
            // Only the deployment name is sent, so a deployment named prod becomes
            // {"name":"prod"}. The response is not read, and the result carries null task info.
            con.post("Deployments/createEmptyDeployment", new ParamsMap().put("json", json));
            return TaskResults.newCreateTaskResult(createdDeployment, null);
        } else {
            // With at least one operation, all of them are serialized together and posted in one
            // deployMany request, the same endpoint PreparedAddImpl uses, and the task info is
            // parsed from its response.
            String json = jsonSerializer.buildJson(ops);
            String response = con.post("Deploy/deployMany", new ParamsMap().put("json", json));
            TaskInfo taskInfo = updateInfoDeserializer.getUpdateInfo(response);
            return TaskResults.newCreateTaskResult(createdDeployment, taskInfo);
        }
    }
}
