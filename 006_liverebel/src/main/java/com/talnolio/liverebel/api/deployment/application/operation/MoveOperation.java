/*
 * Fluent builder contract for moving one application's modules out of a source deployment. It adds
 * two kinds of choice to server selection: the database module and its schemas, and the static
 * content module and its servers. Every method returns the builder, so calls chain until toDto is
 * called.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.util.dto.MoveDeploymentAppsParamsDto;

import java.util.Collection;

public interface MoveOperation extends ServersParams<MoveOperation>, Operation<MoveDeploymentAppsParamsDto.App> {

  MoveOperation withDatabaseModule();

  /**
   * Repeated calls append refs; the implementation uses them only after withDatabaseModule.
   */
  MoveOperation moveDatabaseModuleSchemas(SchemaRef firstSchema, SchemaRef... moreSchemas);

  MoveOperation moveDatabaseModuleSchemas(Collection<SchemaRef> schemas);

  MoveOperation withStaticModule();

  MoveOperation moveStaticModuleServersById(Long first, Long... more);

  MoveOperation moveStaticModuleServersByName(String first, String... more);

  MoveOperation moveStaticModuleServersById(Collection<Long> ids);

  MoveOperation moveStaticModuleServersByName(Collection<String> names);

  MoveOperation moveStaticModuleServersByGroup(String first, String... more);

  MoveOperation moveStaticModuleServersByGroup(Collection<String> groups);

}
