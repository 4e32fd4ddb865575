/*
 * Builds an ActivateAppParamsDto for updating an application in place to a new version. Unlike
 * move and undeploy, it makes no selection of its own. Every server the application runs on and
 * every schema of its database module are always included, and the server and group selection
 * methods are overridden to throw. The chosen UpdateMode is read through two visitors, one for the
 * timeout and one for the number of nodes at a time, so each mode class decides which of those
 * values reach the DTO. validate requires only an application id and a version.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.updatemode.AllAtOnceUpdate;
import com.talnolio.liverebel.api.deployment.application.updatemode.Hotpatch;
import com.talnolio.liverebel.api.deployment.application.updatemode.Offline;
import com.talnolio.liverebel.api.deployment.application.updatemode.RollingRestart;
import com.talnolio.liverebel.api.deployment.application.updatemode.RollingUpdate;
import com.talnolio.liverebel.api.deployment.application.updatemode.RollingUpdateNoDrain;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateMode;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateModes;
import com.talnolio.liverebel.util.dto.ActivateAppParamsDto;
import com.talnolio.liverebel.util.dto.UpdateModeJsonDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UpdateOperationImpl extends CommonParamsImpl<UpdateOperation> implements UpdateOperation {
  private boolean isDowngrade = false;
  private boolean pause = false;
  private UpdateMode updateMode;

  UpdateOperationImpl(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId, commandCenter);
    // A new builder defaults to the offline mode, so toDto never sees a null mode; setMode keeps
    // that true by rejecting null.
    updateMode = UpdateModes.newOffline().build();
  }

  public UpdateOperation setMode(UpdateMode mode) {
    if(mode == null) {
      throw new IllegalArgumentException("Update mode cannot be null.");
    }
    updateMode = mode;
    return this;
  }

  @Override
  public UpdateOperation selectServersByName(String firstServerName, String... moreServerNames) {
    // All selection overloads throw, so the servers sent come only from getServerIds, which takes
    // every server of the application.
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServersByName(Collection<String> serverNames) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServersById(Long firstServerId, Long... moreServerIds) {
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
  public UpdateOperation selectServerGroupsByName(String firstGroup, String... moreGroups) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation selectServerGroupsByName(Collection<String> serverGroups) {
    throw new UnsupportedOperationException("Deployment update operation does not allow selecting servers");
  }

  @Override
  public UpdateOperation setPause(boolean pause) {
    this.pause = pause;
    return this;
  }

  @Override
  public UpdateOperation downgrade() {
    // Only sets the flag; nothing here clears it once set.
    isDowngrade = true;
    return this;
  }

  @Override
  public ActivateAppParamsDto toDto() {
    // Only the mode name goes into the mode DTO; its timeout and node count are passed as separate
    // arguments, taken from the visitors below.
    UpdateModeJsonDto mode = new UpdateModeJsonDto(updateMode.getName());
    List<Long> schemaIds = getSchemaIds();
    return new ActivateAppParamsDto(getApplicationId(),
        getDeployment().getName(),
        isScriptExecutionDisabled(),
        getScriptDescriptionFile(),
        getScriptEntriesArchive(),
        getServerIds(),
        getServerGroups(),
        schemaIds, getVersionId(),
        pause,
        isDowngrade,
        mode,
        getUpdateModeTimeout(),
        false,
        getNumberOfNodesAtATime(),
        areDatabaseRollbacksDisabled());
  }

  private List<Long> getSchemaIds() {
    // An application without a database module gives null here, not an empty list, so the DTO's
    // schema list is then null. Otherwise all schema ids are sent, so schemas 7 and 9 give [7, 9].
    Application app = getDeployment().getApplication(getApplicationId());
    DatabaseModule databaseModule = app.getDatabaseModule();
    if (databaseModule == null) {
      return null;
    }

    List<Long> schemaIds = new ArrayList<Long>(databaseModule.getSchemas().size());
    for (Schema schema : databaseModule.getSchemas()) {
      schemaIds.add(schema.getId());
    }

    return schemaIds;
  }

  @Override
  public void validate() {
    if (getApplicationId() == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    // Mode, pause and downgrade all have defaults, so only the id and version must come from the
    // caller.
    if (getVersionId() == null) {
      throw new IllegalArgumentException(String.format("Version not set for application '%s'", getApplicationId()));
    }
  }

  private int getUpdateModeTimeout() {
    // A fresh visitor on each call, so a value from an earlier mode never carries over.
    TimeoutDeterminer timeoutDeterminer = new TimeoutDeterminer();
    updateMode.accept(timeoutDeterminer);
    return timeoutDeterminer.getTimeout();
  }

  private Integer getNumberOfNodesAtATime() {
    NumberOfNodesAtATimeDeterminer numberOfNodesAtATimeDeterminer = new NumberOfNodesAtATimeDeterminer();
    updateMode.accept(numberOfNodesAtATimeDeterminer);
    return numberOfNodesAtATimeDeterminer.getNumberOfNodes();
  }

  /**
   * Exposes the pause flag set through setPause, which defaults to false.
   */
  public boolean isPause() {
    return pause;
  }

  /**
   * Ids of all servers the application runs on, as strings; an application with no servers gives
   * an empty set, which is passed on rather than null.
   */
  private Set<String> getServerIds() {
    Application app = getDeployment().getApplication(getApplicationId());
    List<Server> servers = app.getServers();
    Set<String> result = new HashSet<String>(servers.size());

    for (Server server : servers) {
      result.add(server.getId().toString());
    }

    return result;
  }

  /**
   * Records the timeout of each mode that has one and 0 for RollingUpdateNoDrain; a RollingUpdate
   * with timeout 120 yields 120.
   */
  private class TimeoutDeterminer implements UpdateMode.Visitor {
    private int timeout;

    public void visit(AllAtOnceUpdate updateMode) {
      this.timeout = updateMode.getTimeout();
    }

    public void visit(Offline updateMode) {
      this.timeout = updateMode.getTimeout();
    }

    public void visit(RollingRestart updateMode) {
      this.timeout = updateMode.getTimeout();
    }

    public void visit(RollingUpdate updateMode) {
      this.timeout = updateMode.getTimeout();
    }

    public void visit(RollingUpdateNoDrain updateMode) {
      noTimeOut();
    }

    public void visit(Hotpatch updateMode) {
      this.timeout = updateMode.getTimeout();
    }

    private void noTimeOut() {
      this.timeout = 0;
    }

    public int getTimeout() {
      return timeout;
    }
  }

  /**
   * Counterpart of the timeout visitor: only RollingUpdateNoDrain sets a node count, and every
   * other mode leaves null, which goes into the DTO as is. RollingUpdateNoDrain with 2 nodes
   * yields 2, and Offline yields null.
   */
  private class NumberOfNodesAtATimeDeterminer implements UpdateMode.Visitor {
    private Integer numberOfNodes;

    public void visit(AllAtOnceUpdate updateMode) {
      numberOfNodesPropertyNotDefined();
    }

    public void visit(Offline updateMode) {
      numberOfNodesPropertyNotDefined();
    }

    public void visit(RollingRestart updateMode) {
      numberOfNodesPropertyNotDefined();
    }

    public void visit(RollingUpdate updateMode) {
      numberOfNodesPropertyNotDefined();
    }

    public void visit(RollingUpdateNoDrain updateMode) {
      this.numberOfNodes = updateMode.getNumberOfNodes();
    }

    public void visit(Hotpatch updateMode) {
      numberOfNodesPropertyNotDefined();
    }

    private void numberOfNodesPropertyNotDefined() {
      this.numberOfNodes = null;
    }

    public Integer getNumberOfNodes() {
      return numberOfNodes;
    }
  }

}
