/*
 * Gathers undeploy choices through chained setters and builds an UndeployAppParamsDto from them,
 * adding the deployment's name and the common script and rollback options. It mirrors the move
 * builder but picks schemas differently. The remove flag takes every schema of the database module
 * and overrides explicit refs, and explicit refs are honoured without the flag. validate and toDto
 * both recompute server and schema choices from the current deployment.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Schema;
import com.talnolio.liverebel.api.deployment.application.Server;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;
import com.google.common.collect.Lists;
import com.talnolio.liverebel.util.dto.UndeployAppParamsDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class UndeployOperationImpl extends CommonParamsImpl<UndeployOperation> implements UndeployOperation {
  private boolean removeDatabaseModule;
  private boolean removeStaticModule;
  /**
   * Refs append in call order with duplicates kept, and are used only when removeDatabaseModule
   * was not called.
   */
  private List<SchemaRef> schemas = new ArrayList<SchemaRef>();

  UndeployOperationImpl(Deployment deployment, String appId, CommandCenter commandCenter) {
    super(deployment, appId, commandCenter);
  }

  @Override
  public UndeployAppParamsDto toDto() {
    List<Long> schemaIds = getSchemaIds();

    Set<String> servers = getServersWithStaticContentServers();

    Set<String> serverGroups = getServerGroups();
    serverGroups.addAll(getStaticContentServerGroups());

    // Empty server and group sets are sent as null, but the schema list is sent even when empty.
    // For example, removeStaticModule alone, on an application whose static module sits on servers
    // 2 and 4, gives servers {2, 4} as strings, null groups and an empty schema list.
    return new UndeployAppParamsDto(getApplicationId(),
        getDeployment().getName(),
        isScriptExecutionDisabled(),
        getScriptDescriptionFile(),
        getScriptEntriesArchive(),
        servers.isEmpty() ? null : servers,
        serverGroups.isEmpty() ? null : serverGroups,
        schemaIds, isSelectAllServers(),
        areDatabaseRollbacksDisabled());
  }

  @Override
  public void validate() {
    if (getApplicationId() == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    // Any one of the three kinds is enough to pass. getSchemaIds is always evaluated here, while
    // the server set is skipped when all servers are selected.
    boolean haveServers = isSelectAllServers() || !getServersWithStaticContentServers().isEmpty();
    boolean haveGroups =  !getServerGroups().isEmpty() || !getStaticContentServerGroups().isEmpty();
    boolean haveDb =  !getSchemaIds().isEmpty();
    if (!haveServers && !haveGroups && !haveDb) {
      throw new IllegalArgumentException(String.format("No servers, server groups or schema selected for application '%s'", getApplicationId()));
    }
  }

  @Override
  public UndeployOperation removeDatabaseModule() {
    removeDatabaseModule = true;
    return this;
  }

  @Override
  public UndeployOperation removeDatabaseModuleSchemas(SchemaRef firstSchema, SchemaRef... moreSchemas) {
    schemas.addAll(Lists.asList(firstSchema, moreSchemas));
    return this;
  }

  @Override
  public UndeployOperation removeDatabaseModuleSchemas(Collection<SchemaRef> schemas) {
    this.schemas.addAll(schemas);
    return this;
  }

  @Override
  public UndeployOperation removeStaticModule() {
    removeStaticModule = true;
    return this;
  }

  @Override
  public UndeployOperation removeStaticModuleServersById(Long first, Long... more) {
    selectStaticModuleServersById(first, more);
    return this;
  }

  @Override
  public UndeployOperation removeStaticModuleServersByName(String first, String... more) {
    selectStaticModuleServersByName(first, more);
    return this;
  }

  @Override
  public UndeployOperation removeStaticModuleServersById(Collection<Long> ids) {
    selectStaticModuleServersById(ids);
    return this;
  }

  @Override
  public UndeployOperation removeStaticModuleServersByName(Collection<String> names) {
    selectStaticModuleServersByName(names);
    return this;
  }

  @Override
  public UndeployOperation removeStaticModuleServersByGroup(String first, String... more) {
    selectStaticContentServersByGroup(first, more);
    return this;
  }

  @Override
  public UndeployOperation removeStaticModuleServersByGroup(Collection<String> groups) {
    selectStaticContentServersByGroup(groups);
    return this;
  }

  private List<Long> getSchemaIds() {
    // The flag takes every schema and ignores any refs; an application without a database module
    // yields an empty list rather than an error.
    if (removeDatabaseModule) {
      Application app = getDeployment().getApplication(getApplicationId());
      DatabaseModule databaseModule = app.getDatabaseModule();
      if (databaseModule == null) {
        return Collections.emptyList();
      }

      List<Long> schemaIds = new ArrayList<Long>(databaseModule.getSchemas().size());
      for (Schema schema : databaseModule.getSchemas()) {
        schemaIds.add(schema.getId());
      }
      return schemaIds;
    } else if (!schemas.isEmpty()){
      return resolveSchemas(schemas);
    }
    return Collections.emptyList();
  }

  private Set<String> getServersWithStaticContentServers() {
    Set<String> result = new HashSet<String>();
    // The static flag takes every server of the static module by id, in place of servers added one
    // by one for that module; without a static module it adds none.
    if (removeStaticModule) {
      Application app = getDeployment().getApplication(getApplicationId());
      StaticContentModule staticModule = app.getStaticContentModule();
      if (staticModule != null) {
        List<Server> staticContentModuleServers = staticModule.getServers();
        for (Server server : staticContentModuleServers) {
          result.add(server.getId().toString());
        }
      }
    } else {
      result.addAll(getAddedStaticContentServers());
    }
    // Selected servers are always merged in, and the HashSet keeps one copy of ids present in
    // both.
    result.addAll(getSelectedServersAsString());
    return result;
  }
}
