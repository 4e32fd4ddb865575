/*
 * Produces MoveOperation instances for one source deployment. The source and CommandCenter are
 * fixed at construction, and each newOperation call passes them with the given application id to
 * Operations.newMoveOperation. PreparedMoveImpl uses it to create one operation per moved app.
 */
package com.talnolio.liverebel.api.deployment.application.operation.factories;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.MoveOperation;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;

/**
 * This class is used to create the Move operation for specific deployment
 */
public class MoveOperationFactory implements OperationFactory<MoveOperation>{

    private final Deployment source;
    private final CommandCenter commandCenter;

    public MoveOperationFactory(Deployment source, CommandCenter commandCenter){
        this.source = source;
        this.commandCenter = commandCenter;
    }

    public MoveOperation newOperation(String appId) {
        return Operations.newMoveOperation(source, appId, commandCenter);
    }

}
