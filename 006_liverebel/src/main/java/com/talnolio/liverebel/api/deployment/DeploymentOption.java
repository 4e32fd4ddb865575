/*
 * Per-application deployment option carrying the chosen virtual host.
 */
package com.talnolio.liverebel.api.deployment;

public interface DeploymentOption {
  String getChosenVirtualHost();
}
