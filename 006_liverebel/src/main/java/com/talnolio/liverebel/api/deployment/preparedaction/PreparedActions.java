/*
 * Static entry points for building prepared deployment actions from a REST connection, a Gson
 * parser and the internal operations. Create, release and undeploy go through a new
 * PreparedActionsFactory on each call, which wraps the connection with HttpConnectionFactory.
 * Modify skips the factory and builds PreparedModifyImpl directly on the raw connection.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.connection.HttpConnectionFactory;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;

public final class PreparedActions {

  private PreparedActions() {
  }
  
  public static PreparedCreate newCreate(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return factory(con, parser, internalOps).newCreate(deployment);
  }
  
  public static PreparedRelease newRelease(Deployment deplyment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return factory(con, parser, internalOps).newRelease(deplyment);
  }
  
  public static PreparedUndeploy newUndeploy(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return factory(con, parser, internalOps).newUndeploy(deployment);
  }
  
  public static PreparedModify newModify(Deployment deployment, RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    return new PreparedModifyImpl(deployment, con, parser, internalOps);
  }

  /**
   * The prepared actions are made by the deployment API's factory; the internal operations are
   * those of the Command Center client (CommandCenterImpl), which is also the CommandCenter.
   */
  private static PreparedActionsFactory factory(RestConnection con, GsonParser parser, CCInternalOperations internalOps) {
    // The same internalOps object is passed twice, once cast to CommandCenter. If it does not also
    // implement CommandCenter, the cast throws ClassCastException.
    return new PreparedActionsFactory(HttpConnectionFactory.newHttpConnection(con), parser, internalOps, (CommandCenter) internalOps);
  }

}
