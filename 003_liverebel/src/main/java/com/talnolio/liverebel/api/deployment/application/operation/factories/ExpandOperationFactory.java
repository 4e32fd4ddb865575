package com.talnolio.liverebel.api.deployment.application.operation.factories;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.ExpandOperation;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;

/**
 * This class is used to create an ExpandOperation instance with the least amount of arguments needed to
 * create the operation needed with specific deployment and command center
 */
public class ExpandOperationFactory implements OperationFactory<ExpandOperation> {

    private final CommandCenter commandCenter;
    private final Deployment deployment;

    public ExpandOperationFactory(Deployment deployment, CommandCenter commandCenter){
        this.deployment = deployment;
        this.commandCenter = commandCenter;
    }

    /**
     * Returns a fresh ExpandOperation per call, all sharing this deployment and command center.
     * appId is passed through unchecked; PreparedAddImpl rejects null before calling.
     */
    public ExpandOperation newOperation(String appId){
        return Operations.newExpandOperation(deployment, appId, commandCenter);
    }

}
