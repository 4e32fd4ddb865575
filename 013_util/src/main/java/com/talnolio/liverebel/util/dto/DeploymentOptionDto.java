/*
 * Pairs the virtual host chosen for a deployment with a default schema name; either may be null.
 */
package com.talnolio.liverebel.util.dto;

public class DeploymentOptionDto {
  public final String chosenVirtualHost;
  public final String defaultSchemaName;

  public DeploymentOptionDto(String chosenVirtualHost, String defaultSchemaName) {
    this.chosenVirtualHost = chosenVirtualHost;
    this.defaultSchemaName = defaultSchemaName;
  }
}
