/*
 * Deploy parameter state built on CommonParamsImpl: context path, virtual host, destination file
 * name, database and static content modules and a file server deploy path, all set through fluent
 * setters. toDto turns this state into a DeployAppParamsDto. It takes servers from the subclass,
 * resolves the database schema to an id through the CommandCenter, adds file servers and static
 * module groups, and replaces empty sets with null.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;
import com.talnolio.liverebel.api.deployment.application.operation.params.DeployParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ModuleParam;
import com.talnolio.liverebel.util.dto.DeployAppParamsDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class DeployOperationsCommon<T> extends CommonParamsImpl<T> implements Operation<DeployAppParamsDto>,
    DeployParams<T>, ModuleParam<T> {

  protected String ctxPath;
  protected String virtualHostName;
  protected String destFileName;
  protected DatabaseModule databaseModule;
  protected String fileServerDeployPath;
  protected StaticContentModule staticContentModule;
  protected final CommandCenter commandCenter;

  DeployOperationsCommon(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId);
    this.commandCenter = commandCenter;
  }

  /**
   * An explicit file server deploy path takes precedence over the module's path; the result is
   * null when neither is set.
   */
  private String getStaticContentPath() {
    if (fileServerDeployPath != null) {
      return fileServerDeployPath;
    } else if (staticContentModule != null) {
      return staticContentModule.getPath();
    }

    return null;
  }

  /**
   * Queries the CommandCenter on every call and adds the ids, as strings, of each server whose
   * type reports file server capability.
   */
  private void addAllFileServerIds(Set<String> allServers) {
    List<String> fileServerIds = new ArrayList<String>();

    Collection<ServerInfo> serverInfos = commandCenter.getServers();
    for (ServerInfo serverInfo : serverInfos) {
      if (serverInfo.getType().hasFileServerCapability()) {
        fileServerIds.add(serverInfo.getId().toString());
      }
    }
    allServers.addAll(fileServerIds);
  }

  /**
   * @see Operation#toDto()
   */
  public DeployAppParamsDto toDto() {
    // Schema resolution runs before the file server lookup and can throw IllegalStateException, so
    // toDto fails early on an incomplete database module.
    Set<String> servers = getServersWithStaticContentServers();
    Long schemaId = resolveSchema();
    Set<String> serverGroups = getServerGroups();

    if (staticContentModule != null) {
      if (staticContentModule.isSelectAllFileServers()) {
        // Adds into the set returned by getServersWithStaticContentServers, so implementations
        // must return a mutable set.
        addAllFileServerIds(servers);
      }
      if (staticContentModule.getGroups() != null) {
        serverGroups.addAll(staticContentModule.getGroups());
      }
    }

    final String defaultSchemaName = getDefaultSchemaName();

    // Empty server and group sets are sent as null, and the schema becomes a one-element list or
    // null.
    Set<String> allServers = servers.isEmpty() ? null : servers;

    return new DeployAppParamsDto(getApplicationId(), getDeployment().getName(), isScriptExecutionDisabled(),
        getScriptDescriptionFile(), getScriptEntriesArchive(),
        allServers,
        serverGroups.isEmpty() ? null : serverGroups,
        schemaId == null ? null : Collections.singletonList(schemaId),
        getVersionId(), ctxPath, getStaticContentPath(),
        destFileName, virtualHostName, isSelectAllServers(), false, defaultSchemaName);
  }

  private String getDefaultSchemaName() {
    if (databaseModule == null) {
      return null;
    }

    return databaseModule.getDefaultSchemaName();
  }

  /**
   * toDto does not call validate, so it has to be run separately.
   */
  public abstract void validate();

  protected abstract Set<String> getServersWithStaticContentServers();

  public T setContextPath(String path) {
    ctxPath = path;
    return self();
  }

  public T setVirtualHostName(String name) {
    virtualHostName = name;
    return self();
  }

  public T addDatabaseModule(DatabaseModule module) {
    databaseModule = module;
    return self();
  }

  public T setFileServerDeploymentPath(String path) {
    this.fileServerDeployPath = path;
    return self();
  }

  public T addStaticContentModule(StaticContentModule module) {
    staticContentModule = module;
    return self();
  }

  public T setDestFileName(String destFileName) {
    this.destFileName = destFileName;
    return self();
  }

  /**
   * Resolution order: a schema id is used as is; otherwise the schema name is required and looked
   * up by database server name if set, else by database server id. For example, no id, name "app"
   * and server name "db1" calls getDatabaseServerSchemaIdByServerName("db1", "app").
   */
  private Long resolveSchema() {
    if (databaseModule == null) return null;

    if(databaseModule.getSchema() == null) {
      throw new IllegalStateException("No Schema set for database module");
    }

    final Long schemaId = databaseModule.getSchema().getId();
    if (schemaId != null) {
      return schemaId;
    }

    final String schema = databaseModule.getSchema().getName();
    if(schema == null) {
      throw new IllegalStateException("schema name cannot be null here");
    }

    final String server = databaseModule.getSchema().getDatabaseServerName();
    if (server != null) {
      return commandCenter.getDatabaseServerSchemaIdByServerName(server, schema);
    }

    final Long serverId = databaseModule.getSchema().getDatabaseServerId();
    if (serverId == null) {
      throw new IllegalStateException("database serverId cannot be null here");
    }

    return commandCenter.getDatabaseServerSchemaId(serverId, schema);
  }

  /**
   * Each server contributes its id as text when it has one, else its name: server id 5 gives "5",
   * and a server with no id named "files" gives "files".
   */
  protected Set<String> getStaticContentModuleServers() {
    if (staticContentModule == null || staticContentModule.getServers() == null) {
      return Collections.emptySet();
    }

    final List<Server> servers = staticContentModule.getServers();
    final Set<String> result = new HashSet<String>(servers.size());
    for (Server server : servers) {
      final Long id = server.getId();
      if (id != null) {
        result.add(id.toString());
      } else {
        result.add(server.getName());
      }
    }

    return result;
  }
}
