/*
 * Turns application ids into UndeployOperation objects bound to a deployment and CommandCenter
 * held in final fields, so a prepared undeploy can collect one operation per app without repeating
 * those arguments.
 */
package com.talnolio.liverebel.api.deployment.application.operation.factories;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;
import com.talnolio.liverebel.api.deployment.application.operation.UndeployOperation;

/**
 * Class used for producing new UndeployOperation instances
 */
public class UndeployOperationFactory implements OperationFactory<UndeployOperation>{

    private final Deployment deployment;
    private final CommandCenter commandCenter;

    public UndeployOperationFactory(Deployment deployment, CommandCenter commandCenter){
        this.deployment = deployment;
        this.commandCenter = commandCenter;
    }

    /**
     * Each call builds a new operation for the same deployment.
     */
    public UndeployOperation newOperation(String appId) {
        // Nothing is validated here; the appId, null included, is forwarded as given to
        // Operations.newUndeployOperation.
        return Operations.newUndeployOperation(deployment, appId, commandCenter);
    }
}
