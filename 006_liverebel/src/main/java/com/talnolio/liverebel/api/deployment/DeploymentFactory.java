/*
 * Holds the connection, parser and prepared-action factory once and hands the same three to every
 * DeploymentImpl it makes, so deployments differ only by name.
 */
package com.talnolio.liverebel.api.deployment;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedActionsFactory;
import com.talnolio.liverebel.api.impl.GsonParser;

/**
 * Makes Deployment objects that share one connection, parser and action factory.
 */
class DeploymentFactory {
  /**
   * Set once in the constructor and shared by every deployment made here.
   */
  private final HttpConnection con;
  private final GsonParser parser;
  private final PreparedActionsFactory preparedActionsFactory;

  DeploymentFactory(HttpConnection con, GsonParser parser, PreparedActionsFactory preparedActionsFactory) {
    this.con = con;
    this.parser = parser;
    this.preparedActionsFactory = preparedActionsFactory;
  }

  /**
   * Makes a new object on each call; nothing is cached by name.
   */
  Deployment newDeployment(String name) {
    return new DeploymentImpl(name, con, parser, preparedActionsFactory);
  }
}
