/*
 * Collects move operations for applications going from a source deployment to a target and sends
 * them as one Deployments/modifyDeployment request. moveApp creates an operation through the
 * factory and stores it. execute validates each operation, gathers their DTOs with both deployment
 * names into a MoveDeploymentAppsParamsDto and posts it as JSON.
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

final class PreparedMoveImpl implements PreparedMove {

  private final Deployment source;
  private final Deployment target;
  private final Collection<MoveOperation> ops = new ArrayList<>();
  private final HttpConnection con;
  private final MoveOperationFactory moveOperationFactory;

  PreparedMoveImpl(Deployment source, Deployment target, HttpConnection con,
      MoveOperationFactory moveOperationFactory) {
    this.source = source;
    this.target = target;
    this.con = con;
    this.moveOperationFactory = moveOperationFactory;
  }
  
  @Override
  public Void execute() {
    // A LinkedHashSet keeps the order in which the apps were added and drops DTOs that compare
    // equal under their equals method.
    Set<MoveDeploymentAppsParamsDto.App> apps = new LinkedHashSet<>();
    for (MoveOperation op : ops) {
      op.validate();
      MoveDeploymentAppsParamsDto.App appMove = op.toDto();
      apps.add(appMove);
    }
    MoveDeploymentAppsParamsDto dto = new MoveDeploymentAppsParamsDto(source.getName(), target.getName(), apps);
    // Checked after all operations are validated, so an empty move throws here and no request is
    // sent.
    if (dto.apps.isEmpty()) {
      throw new IllegalStateException("No deployment applications configured for move");
    }
    String json = new Gson().toJson(dto);
    con.post("Deployments/modifyDeployment", new ParamsMap().put("json", json));
    // The response is not read, and callers of this Void action always get null.
    return null;
  }

  @Override
  public MoveOperation moveApp(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    MoveOperation op = moveOperationFactory.newOperation(appId);
    ops.add(op);
    return op;
  }

}
