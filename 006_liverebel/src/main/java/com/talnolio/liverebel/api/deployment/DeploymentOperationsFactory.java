/*
 * Builds the deployment API for one connection: newDeploymentOperations makes a
 * PreparedActionsFactory from all four dependencies, a DeploymentFactory that shares it, and a
 * DeploymentOperationsImpl that gets both. Every object made in one call uses the same connection
 * and parser.
 */
package com.talnolio.liverebel.api.deployment;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedActionsFactory;
import com.talnolio.liverebel.api.impl.GsonParser;

/**
 * Wires the deployment API together for one Command Center connection.
 */
public class DeploymentOperationsFactory {
  private final HttpConnection con;
  private final GsonParser parser;
  private final CommandCenter commandCenter;
  private final CCInternalOperations internalOps;

  public DeploymentOperationsFactory(HttpConnection con, GsonParser parser, CommandCenter commandCenter, CCInternalOperations internalOps) {
    this.con = con;
    this.parser = parser;
    this.commandCenter = commandCenter;
    this.internalOps = internalOps;
  }

  /**
   * Each call builds a fresh set; sets from two calls share only the objects passed to the
   * constructor.
   */
  public DeploymentOperations newDeploymentOperations() {
    // Made first because both the deployment factory and the operations object take it, so both
    // share one instance per call.
    PreparedActionsFactory preparedActionsFactory = new PreparedActionsFactory(con, parser, internalOps, commandCenter);
    DeploymentFactory deploymentFactory = new DeploymentFactory(con, parser, preparedActionsFactory);
    return new DeploymentOperationsImpl(con, parser, preparedActionsFactory, deploymentFactory);
  }
}
