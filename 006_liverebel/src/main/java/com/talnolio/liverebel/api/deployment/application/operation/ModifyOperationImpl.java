/*
 * Records a request to move one application's servers and/or database schemas from the deployment
 * it was created with to a target deployment. Callers chain onServers, onSchemas and to on one
 * instance, then validate must pass before toDto is called. toDto reads both deployments' names,
 * so it fails with a NullPointerException if the target was never set.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.util.dto.ModifyDeploymentParamsDto;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Operation for modifying schemas and servers
 * 
 */
public class ModifyOperationImpl implements ModifyOperation {

  private final String appId;
  private final Deployment deploymentFrom;

  private Deployment deploymentTo;
  private Set<String> serverIds;
  private List<Long> schemaIds;

  public ModifyOperationImpl(Deployment deployment, String appId) {
    this.appId = appId;
    this.deploymentFrom = deployment;
  }

  @Override
  public ModifyOperation onServers(Long... serverIds) {
    // Each call replaces the previous server set rather than adding to it. Ids are stored as
    // decimal strings, and duplicates collapse: onServers(3L, 3L, 7L) keeps {"3", "7"}. A null
    // element fails when it is unboxed for Long.toString.
    this.serverIds = new HashSet<String>();

    for (Long id : serverIds) {
      this.serverIds.add(Long.toString(id));
    }

    return this;
  }

  /**
   * Also replaces any earlier schema list, and duplicates are kept. Arrays.asList gives a
   * fixed-size list backed by the varargs array.
   */
  public ModifyOperation onSchemas(Long... schemaIds) {
    this.schemaIds = Arrays.asList(schemaIds);
    return this;
  }

  @Override
  public ModifyOperation to(Deployment targetDeployment) {
    this.deploymentTo = targetDeployment;
    return this;
  }

  @Override
  public ModifyDeploymentParamsDto toDto() {
    return new ModifyDeploymentParamsDto(deploymentFrom.getName(), deploymentTo.getName(), appId, serverIds, schemaIds);
  }

  @Override
  public void validate() {
    if (deploymentTo == null) {
      throw new IllegalStateException("Target deployment for this modify operation is not specified");
    }
    // Either selection is enough on its own. The operation is rejected only when both are null or
    // empty.
    if (((serverIds == null) || (serverIds.isEmpty()))
        && ((schemaIds == null) || (schemaIds.isEmpty()))) {
      throw new IllegalStateException("No servers and no schemas are specified for modify operation");
    }
  }

}
