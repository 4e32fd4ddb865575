package com.talnolio.liverebel.api.deployment.application.operation.factories;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;
import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperation;

/**
 * This class is used to create update operations for applications of the specified deployment.
 * It only needs the application id for each operation.
 */
public class UpdateOperationFactory implements OperationFactory<UpdateOperation> {

    private final Deployment deployment;
    private final CommandCenter commandCenter;

    public UpdateOperationFactory(Deployment deployment, CommandCenter commandCenter){
        this.deployment = deployment;
        this.commandCenter = commandCenter;
    }

    /**
     * Returns a new update operation per call, all for the same deployment.
     */
    public UpdateOperation newOperation(String appId) {
        return Operations.newUpdateOperation(deployment, appId, commandCenter);
    }

}
