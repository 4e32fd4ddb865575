/*
 * Gathers move choices through chained setters and turns them into a
 * MoveDeploymentAppsParamsDto.App in toDto. Two flags widen the move to a whole module. The
 * database flag takes every schema of the application's database module unless schema refs were
 * given, and the static flag takes every server of the static content module. Both are merged with
 * the inherited server and group selection into string sets, and the deployment is only read when
 * toDto or validate runs.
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
import com.talnolio.liverebel.util.dto.MoveDeploymentAppsParamsDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MoveOperationImpl extends CommonParamsImpl<MoveOperation> implements MoveOperation {
  private boolean moveDatabaseModule;
  private boolean moveStaticModule;
  /**
   * Refs accumulate across calls in call order, duplicates kept, and count only once
   * withDatabaseModule has set its flag.
   */
  private List<SchemaRef> schemas = new ArrayList<SchemaRef>();

  MoveOperationImpl(Deployment source, String appId, CommandCenter commandCenter) {
    super(source, appId, commandCenter);
  }

  @Override
  public MoveOperation withDatabaseModule() {
    moveDatabaseModule = true;
    return this;
  }

  @Override
  public MoveOperation moveDatabaseModuleSchemas(SchemaRef firstSchema, SchemaRef... moreSchemas) {
    schemas.addAll(Lists.asList(firstSchema, moreSchemas));
    return this;
  }

  @Override
  public MoveOperation moveDatabaseModuleSchemas(Collection<SchemaRef> schemas) {
    this.schemas.addAll(schemas);
    return this;
  }

  @Override
  public MoveOperation withStaticModule() {
    moveStaticModule = true;
    return this;
  }

  @Override
  public MoveOperation moveStaticModuleServersById(Long first, Long... more) {
    selectStaticModuleServersById(first, more);
    return this;
  }

  @Override
  public MoveOperation moveStaticModuleServersByName(String first, String... more) {
    selectStaticModuleServersByName(first, more);
    return this;
  }

  @Override
  public MoveOperation moveStaticModuleServersById(Collection<Long> ids) {
    selectStaticModuleServersById(ids);
    return this;
  }

  @Override
  public MoveOperation moveStaticModuleServersByName(Collection<String> names) {
    selectStaticModuleServersByName(names);
    return this;
  }

  @Override
  public MoveOperation moveStaticModuleServersByGroup(String first, String... more) {
    selectStaticContentServersByGroup(first, more);
    return this;
  }

  @Override
  public MoveOperation moveStaticModuleServersByGroup(Collection<String> groups) {
    selectStaticContentServersByGroup(groups);
    return this;
  }

  @Override
  public MoveDeploymentAppsParamsDto.App toDto() {
    List<Long> schemaIds = getSchemaIds();

    Set<String> servers = getServersWithStaticContentServers();

    Set<String> groups = new HashSet<String>();
    groups.addAll(getServerGroups());
    groups.addAll(getStaticContentServerGroups());

    // Empty server and group sets are sent as null, while the schema list is always sent, empty
    // when none was chosen; with only selectAllServers set, the DTO gets true, null, null and [].
    return new MoveDeploymentAppsParamsDto.App(getApplicationId(),
        isSelectAllServers(),
        servers.isEmpty() ? null : servers,
        groups.isEmpty() ? null : groups,
        schemaIds);
  }

  private List<Long> getSchemaIds() {
    // Without this flag the result is empty, whatever was passed to moveDatabaseModuleSchemas.
    if (moveDatabaseModule) {
      Application app = getDeployment().getApplication(getApplicationId());
      DatabaseModule databaseModule = app.getDatabaseModule();
      if (databaseModule == null) {
        // Explicit refs with no database module to hold them are an error, while the flag alone on
        // an application without one simply yields nothing.
        if (!schemas.isEmpty()) {
          throw new IllegalStateException("Specified schemas cannot be moved, as there is no database module for application "
              + app.getId());
        }
        return Collections.emptyList();
      }
      if (! schemas.isEmpty()) {
        return resolveSchemas(schemas);
      }

      // No refs given, so every schema of the module is moved; a module with schemas 7 and 9 gives
      // [7, 9].
      List<Long> schemaIds = new ArrayList<Long>(databaseModule.getSchemas().size());
      for (Schema schema : databaseModule.getSchemas()) {
        schemaIds.add(schema.getId());
      }

      return schemaIds;
    } else {
      return Collections.emptyList();
    }
  }

  private Set<String> getServersWithStaticContentServers() {
    Set<String> result = new HashSet<String>();
    // With the static flag, all static module servers are taken in place of the individually added
    // static content servers; an application without a static module adds none.
    if (moveStaticModule) {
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
    // Plainly selected servers are always added, and the HashSet merges ids found in both, so
    // static servers 3 and 5 plus selected 5 give {3, 5} as strings.
    result.addAll(getSelectedServersAsString());
    return result;
  }

  @Override
  public void validate() {
    if (getApplicationId() == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    // Because of short-circuiting, selecting all servers skips both computations, so the
    // IllegalStateException for refs without a database module then surfaces only in toDto.
    if (!isSelectAllServers()
        && getServersWithStaticContentServers().isEmpty()
        && getSchemaIds().isEmpty()) {

      Collection<String> serverGroups = new HashSet<String>();
      serverGroups.addAll(getServerGroups());
      serverGroups.addAll(getStaticContentServerGroups());

      if (serverGroups.isEmpty()) {
        throw new IllegalArgumentException(String.format("No servers/server groups/schemas selected for application '%s'", getApplicationId()));
      }
    }
  }
}
