/*
 * Builds a new DeployOperation for each application id. The Deployment and CommandCenter given at
 * construction are reused for every call, so callers such as the prepared create and add actions
 * pass only the id.
 */
package com.talnolio.liverebel.api.deployment.application.operation.factories;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.DeployOperation;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;

/**
 * The class is used to create DeployOperation(s) and configure them to use the same {@link com.talnolio.liverebel.api.deployment.Deployment}
 */
public class DeployOperationFactory implements OperationFactory<DeployOperation>{

    private final CommandCenter commandCenter;
    private final Deployment created;

    public DeployOperationFactory(Deployment created, CommandCenter commandCenter){
        this.created = created;
        this.commandCenter = commandCenter;
    }

    /**
     * The id is forwarded unchecked to Operations.newDeployOperation; PreparedCreateImpl and
     * PreparedAddImpl reject null before calling this.
     */
    public DeployOperation newOperation(String appId) {
        return Operations.newDeployOperation(created, appId, commandCenter);
    }

}
