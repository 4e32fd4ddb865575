/*
 * Holds one chosen virtual host name, fixed when the object is built.
 */
package com.talnolio.liverebel.util.dto;

public class DeploymentOptionDto {
  private final String chosenVirtualHost;

  public DeploymentOptionDto(String chosenVirtualHost) {
    this.chosenVirtualHost = chosenVirtualHost;
  }
}
