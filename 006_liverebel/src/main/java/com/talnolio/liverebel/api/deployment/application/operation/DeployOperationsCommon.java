/*
 * Extends the common parameters with deployment targets: context path, virtual host, destination
 * file name, a database module and a static content module, each set through a fluent setter.
 * toDto gathers all of them into a DeployAppParamsDto. It asks the subclass for its server set and
 * resolves database schemas to ids through the command center. validate is left to subclasses, and
 * toDto does not call it.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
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

/**
 * Implementation of deployment params, shared by all deployment types.
 * 
 */
abstract class DeployOperationsCommon<T> extends CommonParamsImpl<T> implements Operation<DeployAppParamsDto>,
    DeployParams<T>, ModuleParam<T> {

  protected String ctxPath;

  protected String virtualHostName;

  protected String destFileName;

  protected DatabaseModule databaseModule;

  protected String fileServerDeployPath;

  protected StaticContentModule staticContentModule;

  DeployOperationsCommon(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId, commandCenter);
  }

  /**
   * An explicit file server path wins over the static content module's path; the result is null
   * when neither exists.
   */
  private String getStaticContentPath() {
    if (fileServerDeployPath != null) {
      return fileServerDeployPath;
    }
    if (staticContentModule != null) {
      return staticContentModule.getPath();
    }
    return null;
  }

  /**
   * Queries commandCenter for every server on each call and adds the id of each server whose type
   * has file server capability.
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

  @Override
  public DeployAppParamsDto toDto() {
    // The subclasses return a fresh set, so adding file servers to it below leaves the stored
    // selections unchanged.
    Set<String> servers = getServersWithStaticContentServers();
    // Schema resolution runs first and can throw when the database module has no schemas or a
    // reference cannot be resolved.
    List<Long> schemaIds = resolveSchemas(getSchemas());
    Set<String> serverGroups = getServerGroups();
    if (staticContentModule != null) {
      if(staticContentModule.isSelectAllFileServers()) {
        addAllFileServerIds(servers);
      }
      if(staticContentModule.getGroups() != null) {
        serverGroups.addAll(staticContentModule.getGroups());
      }
    }
    
    String defaultSchemaName = getDefaultSchemaName();
    
    // Empty server and group sets are passed on as null rather than as empty sets.
    Set<String> allServers = servers.isEmpty() ? null : servers;
    return new DeployAppParamsDto(getApplicationId(), getDeployment().getName(), isScriptExecutionDisabled(),
        getScriptDescriptionFile(), getScriptEntriesArchive(), allServers, (serverGroups.isEmpty() ? null
            : serverGroups), schemaIds, getVersionId(), ctxPath, getStaticContentPath(), destFileName, virtualHostName, isSelectAllServers(), false, defaultSchemaName, areDatabaseRollbacksDisabled());
  }

  private String getDefaultSchemaName() {
    if(databaseModule == null) {
    //no databaseModule defined yet
      return null;
    }
    return databaseModule.getDefaultSchemaName();
  }

  @Override
  public abstract void validate();

  protected abstract Set<String> getServersWithStaticContentServers();

  @Override
  public T setContextPath(String path) {
    this.ctxPath = path;
    return self();
  }

  @Override
  public T setVirtualHostName(String name) {
    this.virtualHostName = name;
    return self();
  }

  @Override
  public T addDatabaseModule(DatabaseModule module) {
    this.databaseModule = module;
    return self();
  }

  @Override
  public T setFileServerDeploymentPath(String path) {
    this.fileServerDeployPath = path;
    return self();
  }

  @Override
  public T addStaticContentModule(StaticContentModule module) {
    this.staticContentModule = module;
    return self();
  }

  @Override
  public T setDestFileName(String destFileName) {
    this.destFileName = destFileName;
    return self();
  }

  /**
   * Returns an empty list when there is no database module, but throws when a module exists with
   * no schemas. Each schema becomes an id reference if it has an id, otherwise a name reference
   * keyed by database server id, otherwise one keyed by server name. A schema with none of these
   * is left out.
   */
  protected List<SchemaRef> getSchemas() {
    if (databaseModule == null) {
      return Collections.emptyList();
    }
    List<Schema> schemas = databaseModule.getSchemas();
    if (schemas.isEmpty()) {
      throw new IllegalStateException("No schemas selected for database module");
    }
    List<SchemaRef> schemaRefs = new ArrayList<SchemaRef>(schemas.size());
    for (Schema schema : schemas) {
      if (schema.getId() != null) {
        schemaRefs.add(SchemaRef.fromId(schema.getId()));
      } else if (schema.getDatabaseServerId() != null) {
        schemaRefs.add(SchemaRef.fromName(schema.getDatabaseServerId(), schema.getName()));
      } else if (schema.getDatabaseServerName() != null) {
        schemaRefs.add(SchemaRef.fromName(schema.getDatabaseServerName(), schema.getName()));
      }
    }
    return schemaRefs;
  }

  /**
   * Each entry is the server's id in decimal when present and its name otherwise; an immutable
   * empty set is returned when there is no module or no server list.
   */
  protected Set<String> getStaticContentModuleServers() {
    if (staticContentModule != null && staticContentModule.getServers() != null) {
      List<Server> servers = staticContentModule.getServers();
      Set<String> result = new HashSet<String>(servers.size());
      for (Server server : servers) {
        Long id = server.getId();
        if (id != null) {
          result.add(id.toString());
        } else {
          result.add(server.getName());
        }
      }
      return result;
    } else {
      return Collections.emptySet();
    }
  }
}
