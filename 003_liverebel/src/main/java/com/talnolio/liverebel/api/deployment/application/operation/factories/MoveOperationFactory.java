package com.talnolio.liverebel.api.deployment.application.operation.factories;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.MoveOperation;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;

/**
 * This class is used to create the Move operation for specific deployment
 */
public class MoveOperationFactory implements OperationFactory<MoveOperation>{

    private final Deployment source;

    public MoveOperationFactory(Deployment source){
        this.source = source;
    }

    /**
     * Operations are tied to the source deployment only; the target is held by PreparedMoveImpl
     * and sent with the move request.
     */
    public MoveOperation newOperation(String appId) {
        return Operations.newMoveOperation(source, appId);
    }

}
