/*
 * Collects one modify operation per move call and sends them all in a single request when execute
 * runs. move returns the stored operation itself, so settings the caller makes on it afterwards
 * are still included at execute time. Validation of each operation's servers, schemas and target
 * happens only during serialization in execute.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.ModifyOperation;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;
import com.talnolio.liverebel.api.deployment.task.VoidTaskResult;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.api.impl.RestConnection;

import java.util.ArrayList;
import java.util.Collection;

public class PreparedModifyImpl implements PreparedModify {
  
  private final Deployment deployment;
  /**
   * ops is never cleared, so calling execute again resends every operation already added.
   */
  private final Collection<ModifyOperation> ops = new ArrayList<ModifyOperation>();
  private final RestConnection con;
  private final GsonParser parser;
  private final CCInternalOperations internalOps;
  
  public PreparedModifyImpl(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    this.deployment = deployment;
    this.con = con;
    this.parser = parser;
    this.internalOps = internalOps;
  }

  @Override
  public VoidTaskResult execute() {
    // Throws IllegalStateException from the first incomplete operation before anything is posted.
    // With no move calls, "[]" is sent.
    String json = DeploymentOperationsToJsonSerializerUtil.buildJson(deployment, ops, internalOps);
    try {
      con.post("Deployments/modifyDeployment", new ParamsMap().put("json", json));
      // The request gives no task id back, so the result carries none.
      return new VoidTaskResult();
    } catch (Conflict e) {
      throw new Conflict(e.getErrorMessage());
    }
  }

  @Override
  public ModifyOperation move(String appId) {
    // The application id is checked here, up front, against the source deployment. Util later
    // throws IllegalStateException for the same condition, so a missing application is reported
    // with a different exception type depending on when it is detected.
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    } else if (!deployment.getApplications().containsKey(appId)) {
      throw new IllegalArgumentException(String.format("Deployment does not contain application with id %s", appId));
    }
    ModifyOperation op = Operations.newModifyDeploymentOperation(deployment, appId);
    ops.add(op);
    return op;
  }
  
}
