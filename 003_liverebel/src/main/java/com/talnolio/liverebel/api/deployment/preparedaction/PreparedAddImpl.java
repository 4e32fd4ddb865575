/*
 * Collects deploy and expand operations for apps being added to an existing deployment and sends
 * them to CommandCenter as one request. deploy and expand each create an operation through their
 * factory, store it and return it so the caller can configure it. execute later serializes all
 * stored operations together, posts them, and wraps the returned task info in a result for the
 * same deployment. Operations must therefore be registered and configured before execute.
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
import com.talnolio.liverebel.api.deployment.update.TaskInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.util.dto.DeployAppParamsDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is a collector for various ops instances that represent parts of the whole unit that will be posted to
 * CommandCenter that will add the desired apps into existing deployment. The result refers to the same
 * deployment instance.
 */
class PreparedAddImpl implements PreparedAdd {
    private final Deployment deployment;
    /**
     * Both lists keep registration order; nothing here rejects two operations for the same app id.
     */
    private final Collection<DeployOperation> deployOperations = new ArrayList<DeployOperation>();
    private final Collection<ExpandOperation> expandOperations = new ArrayList<ExpandOperation>();

    private final HttpConnection con;
    private final DeployOperationFactory deployOperationFactory;
    private final ExpandOperationFactory expandOperationFactory;
    private final DeploymentOperationsToJsonSerializer jsonSerializer;
    private final UpdateInfoDeserializer updateInfoDeserializer;

    public PreparedAddImpl(Deployment deployment,
                           HttpConnection con,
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

    /**
     * Returns the same instance that execute later serializes, so the caller configures it between
     * this call and execute.
     */
    public DeployOperation deploy(String appId) {
        if (appId == null) throw new IllegalArgumentException("Application id not set");
        DeployOperation op = deployOperationFactory.newOperation(appId);
        deployOperations.add(op);
        return op;
    }

    /**
     * Same flow as deploy, but the operation goes into the separate expand list.
     */
    public ExpandOperation expand(String appId) {
        if (appId == null) throw new IllegalArgumentException("Application id not set");
        ExpandOperation op = expandOperationFactory.newOperation(appId);
        expandOperations.add(op);
        return op;
    }

    public CreateTaskResult execute() {
        // All deploy operations come before all expand operations in the combined list, whatever
        // order the calls were made in; for example, expand("a") then deploy("b") serializes b
        // before a.
        List<Operation<DeployAppParamsDto>> list = new ArrayList<Operation<DeployAppParamsDto>>();
        list.addAll(deployOperations);
        list.addAll(expandOperations);
        String json = jsonSerializer.buildJson(list);
        // Neither list is checked for emptiness, so with no operations an empty list is still
        // serialized and posted. The lists are not cleared, so a second execute resends the same
        // operations.
        String response = con.post("Deploy/deployMany", new ParamsMap().put("json", json));
        TaskInfo taskInfo = updateInfoDeserializer.getUpdateInfo(response);
        return TaskResults.newCreateTaskResult(deployment, taskInfo);
    }

}
