/*
 * Deploy operation that checks its parameters before use and, for the DTO built in
 * DeployOperationsCommon, supplies the union of directly selected servers and the static content
 * module's servers.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class DeployOperationImpl extends DeployOperationsCommon<DeployOperation> implements DeployOperation {

  DeployOperationImpl(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId, commandCenter);
  }

  @Override
  public void validate() {
    if (getApplicationId() == null) throw new IllegalArgumentException("Application id not set");
    if (getVersionId() == null) throw new IllegalArgumentException(String.format("Version not set for application '%s'", getApplicationId()));

    // At least one target is required: servers (explicit or all), server groups, or a database
    // module with a schema; the static content module can supply servers or groups, so a module
    // with only selectAllFileServers set is enough.
    boolean haveServers = isSelectAllServers() || !getSelectedServersAsString().isEmpty();
    boolean haveGroups = !getServerGroups().isEmpty();
    boolean haveDb = (databaseModule != null && databaseModule.getSchema() != null);

    if (staticContentModule != null) {

      final List<Server> scmServers = staticContentModule.getServers();
      final List<String> scmGroups = staticContentModule.getGroups();
      haveServers |= staticContentModule.isSelectAllFileServers() || scmServers != null && !scmServers.isEmpty();
      haveGroups |= scmGroups != null && !scmGroups.isEmpty();
    }

    if (!haveServers && !haveGroups && !haveDb) {
      throw new IllegalArgumentException(String.format("No servers, server groups or schemas selected for application '%s'", getApplicationId()));
    }
  }

  @Override
  protected Set<String> getServersWithStaticContentServers() {
    // Returns a new mutable set, which toDto relies on when adding file server ids; an id and a
    // name for the same server stay separate entries.
    Set<String> result = new HashSet<String>();
    result.addAll(getStaticContentModuleServers());
    result.addAll(getSelectedServersAsString());
    return result;
  }
}
