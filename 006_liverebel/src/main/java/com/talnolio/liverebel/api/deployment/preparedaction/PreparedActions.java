package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;

/**
 * Static factories only. Each call builds a new prepared action around the given connection,
 * parser and internal operations.
 */
public final class PreparedActions {

  private PreparedActions() {
  }
  
  public static PreparedCreate newCreate(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return new PreparedCreateImpl(deployment, con, parser, internalOps);
  }
  
  public static PreparedRelease newRelease(Deployment deplyment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return new PreparedReleaseImpl(deplyment, con, parser, internalOps);
  }
  
  public static PreparedUndeploy newUndeploy(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return new PreparedUndeployImpl(deployment, con, parser, internalOps);
  }
  
  public static PreparedModify newModify(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return new PreparedModifyImpl(deployment, con, parser, internalOps);
  }

}
