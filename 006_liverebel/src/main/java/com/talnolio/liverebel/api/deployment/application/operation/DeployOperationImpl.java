/*
 * Deploy-specific operation. validate requires an application id, a version and at least one
 * target, and the server set for the DTO combines the selected servers with the static content
 * module's servers.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of operation parameters for 'deploy' actions.
 * 
 */
final class DeployOperationImpl extends DeployOperationsCommon<DeployOperation> implements DeployOperation {

  DeployOperationImpl(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId, commandCenter);
  }

  @Override
  public void validate() {
    if (getApplicationId() == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    if (getVersionId() == null) {
      throw new IllegalArgumentException(String.format("Version not set for application '%s'", getApplicationId()));
    }
    // A target can be a server, a group or a database schema, and the static content module's
    // servers and groups count as well. For example, a deployment with no servers and no groups
    // but a database module holding one schema passes.
    boolean haveServers = isSelectAllServers() || !getSelectedServersAsString().isEmpty();
    boolean haveGroups = !getServerGroups().isEmpty();
    boolean haveDb = databaseModule != null && !databaseModule.getSchemas().isEmpty();

    if (staticContentModule != null) {
      List<Server> scmServers = staticContentModule.getServers();
      List<String> scmGroups = staticContentModule.getGroups();

      haveServers |= staticContentModule.isSelectAllFileServers() || (scmServers != null && !scmServers.isEmpty());
      haveGroups |= scmGroups != null && !scmGroups.isEmpty();
    }
    if (!haveServers && !haveGroups && !haveDb) {
      throw new IllegalArgumentException(String.format(
          "No servers, server groups or schemas selected for application '%s'", getApplicationId()));
    }
  }
  
  /**
   * Unlike ExpandOperationImpl, this leaves out servers added through the protected static-module
   * selectors.
   */
  @Override
  protected Set<String> getServersWithStaticContentServers() {
    Set<String> result = new HashSet<String>();
    result.addAll(getStaticContentModuleServers());
    result.addAll(getSelectedServersAsString());
    return result;
  }

}
