package com.talnolio.liverebel.util.dto;

import java.util.List;
import java.util.Set;

/**
 * Parameters for modifying a deployment: the servers and schemas of one application that go from
 * the source deployment to the target one.
 */
public class ModifyDeploymentParamsDto {

  public final String sourceDeploymentName;
  public final String targetDeploymentName;
  public final String appId;
  public final Set<String> serverIds;
  public final List<Long> schemaIds;

  public ModifyDeploymentParamsDto(String sourceDeploymentName, String targetDeploymentName, String appId,
      Set<String> serverIds, List<Long> schemaIds) {
    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    this.appId = appId;
    this.serverIds = serverIds;
    this.schemaIds = schemaIds;
  }
}
