/*
 * Builds an ActivateAppParamsDto for an application in a deployment at the version id held by
 * CommonParamsImpl, optionally paused, as a downgrade, and under a chosen update mode. Server
 * choice is fixed: every server-selection method throws, and toDto sends all servers the
 * application currently has in the deployment along with its database schema if there is one.
 * validate requires application and version ids, and toDto falls back to an offline mode when none
 * was set.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateMode;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateModes;
import com.talnolio.liverebel.util.dto.ActivateAppParamsDto;
import com.talnolio.liverebel.util.dto.UpdateModeJsonDto;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UpdateOperationImpl extends CommonParamsImpl<UpdateOperation> implements UpdateOperation {
  private boolean pause;
  private boolean isDowngrade;
  /**
   * Null means no mode was chosen; getUpdateMode then supplies an offline default.
   */
  private UpdateMode updateMode;

  UpdateOperationImpl(final Deployment deployment, final String applicationId) {
    super(deployment, applicationId);
  }

  @Override
  public UpdateOperation setMode(final UpdateMode mode) {
    this.updateMode = mode;
    return this;
  }

  @Override
  public UpdateOperation selectServersByName(String serverName, String... serverNames) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServersByName(Collection<String> serverNames) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServersById(Long serverId, Long... ids) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServersById(Collection<Long> serverIds) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectAllServers() {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServerGroupsByName(String group, String... groups) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServerGroupsByName(Collection<String> serverGroups) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation setPause(final boolean pause) {
    this.pause = pause;
    return this;
  }

  @Override
  public UpdateOperation downgrade() {
    this.isDowngrade = true;
    return this;
  }

  @Override
  public ActivateAppParamsDto toDto() {
    // When no mode was set, each getUpdateMode call builds a new offline mode, so the name here
    // and the timeout below come from two separate default instances.
    UpdateModeJsonDto mode = new UpdateModeJsonDto(getUpdateMode().getName());
    Schema schema = getSchema();

    Set<String> servers = getServersAsString();

    // Unlike the undeploy operation, an empty server set and the groups are passed on as they are
    // rather than turned into null. The schema id becomes a one-element list only when a schema
    // exists.
    return new ActivateAppParamsDto(
        getApplicationId(),
        getDeployment().getName(),
        isScriptExecutionDisabled(),
        getScriptDescriptionFile(),
        getScriptEntriesArchive(),
        servers == null ? null : servers,
        getServerGroups(),
        schema == null ? null : Collections.singletonList(schema.getId()),
        getVersionId(),
        pause,
        isDowngrade,
        mode,
        getUpdateMode().getTimeout(),
            false);
  }

  /**
   * The schema is included whenever the application has one; there is no flag to leave it out. The
   * application id must name an application in the deployment.
   */
  private Schema getSchema() {
    final Application app = getDeployment().getApplication(getApplicationId());
    final DatabaseModule databaseModule = app.getDatabaseModule();
    if (databaseModule == null) {
      return null;
    }
    return databaseModule.getSchema();
  }

  @Override
  public void validate() {
    if (getApplicationId() == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    if (getVersionId() == null) {
      throw new IllegalArgumentException(String.format("Version not set for application '%s'", getApplicationId()));
    }
  }

  private UpdateMode getUpdateMode() {
    if (updateMode == null) {
      return UpdateModes.newOffline();
    }
    return updateMode;
  }

  public boolean isPause() {
    return pause;
  }

  /**
   * Converts each server id of the application to a string. The set is sized from the list and
   * drops any repeated id, and an application with no servers gives an empty set.
   */
  private Set<String> getServersAsString() {
    final Application app = getDeployment().getApplication(getApplicationId());
    final List<Server> servers = app.getServers();
    final Set<String> result = new HashSet<String>(servers.size());
    for (Server server : servers) {
      result.add(server.getId().toString());
    }
    return result;
  }
}
