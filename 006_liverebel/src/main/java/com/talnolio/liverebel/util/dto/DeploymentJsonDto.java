/*
 * Describes a deployment by id and name, listing its applications and whether a release task is
 * running.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class DeploymentJsonDto extends BaseJsonDto {
  
  public final String name;
  public final List<DeploymentApplicationJsonDto> deploymentApplications;
  public final boolean isReleaseTaskRunning;
  
  public DeploymentJsonDto(String id, String name, List<DeploymentApplicationJsonDto> deploymentApplications, boolean isReleaseTaskRunning) {
    super(id);
    this.name = name;
    // Null becomes an empty list and anything else a read-only view, so deploymentApplications is
    // never null.
    this.deploymentApplications = null == deploymentApplications ? Collections.<DeploymentApplicationJsonDto>emptyList() : Collections.unmodifiableList(deploymentApplications);
    this.isReleaseTaskRunning = isReleaseTaskRunning;
  }
}
