/*
 * Moves selected applications from a source deployment to a target deployment. moveApp creates and
 * records a MoveOperation per app id. execute then validates each one, converts it to a DTO, and
 * posts a single modifyDeployment request naming both deployments, returning null because no task
 * result is produced.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.MoveOperation;
import com.talnolio.liverebel.api.deployment.application.operation.factories.MoveOperationFactory;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.google.gson.Gson;
import com.talnolio.liverebel.util.dto.MoveDeploymentAppsParamsDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The internal operations collected for move operation and execute method for getting the started
 * with communication with CommandCenter
 */
final class PreparedMoveImpl implements PreparedMove {

    private final Deployment source;
    private final Deployment target;
    private final Collection<MoveOperation> ops = new ArrayList<MoveOperation>();
    private final HttpConnection con;
    private final MoveOperationFactory moveOperationFactory;

    PreparedMoveImpl(Deployment source,
                     Deployment target,
                     HttpConnection con,
                     MoveOperationFactory moveOperationFactory) {
        this.source = source;
        this.target = target;
        this.con = con;
        this.moveOperationFactory = moveOperationFactory;
    }

    public Void execute() {
        // LinkedHashSet keeps the order of moveApp calls while dropping apps whose DTOs are equal,
        // as far as App defines equality.
        final Set<MoveDeploymentAppsParamsDto.App> apps = new LinkedHashSet<MoveDeploymentAppsParamsDto.App>();

        for (MoveOperation op : ops) {
            // Validation and conversion happen only here, so a failing validate stops execute
            // before any request, and each operation's state at this moment is what gets sent.
            op.validate();
            MoveDeploymentAppsParamsDto.App appMove = op.toDto();
            apps.add(appMove);
        }
        MoveDeploymentAppsParamsDto dto = new MoveDeploymentAppsParamsDto(source.getName(), target.getName(), apps);


        // This check runs after validation: with no moveApp calls nothing is posted and
        // IllegalStateException is thrown.
        if (dto.apps.isEmpty()) {
            throw new IllegalStateException("No deployment applications configured for move");
        }
        String json = new Gson().toJson(dto);
        con.post("Deployments/modifyDeployment", new ParamsMap().put("json", json));
        return null;
    }

    public MoveOperation moveApp(String appId) {
        if (appId == null) throw new IllegalArgumentException("Application id not set");
        MoveOperation op = moveOperationFactory.newOperation(appId);
        ops.add(op);
        return op;
    }
}
