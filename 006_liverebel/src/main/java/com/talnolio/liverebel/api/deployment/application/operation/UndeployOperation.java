/*
 * Fluent builder contract for removing one application from a deployment. It combines common
 * options and server selection with choices to remove the database module or some of its schemas,
 * and the static module or some of its servers.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ProxyTargetParam;
import com.talnolio.liverebel.util.dto.UndeployAppParamsDto;

import java.util.Collection;

public interface UndeployOperation extends Operation<UndeployAppParamsDto>, CommonParams<UndeployOperation>, ServersParams<UndeployOperation>,
    ProxyTargetParam<UndeployOperation> {

  /**
   * In the implementation this flag wins over any refs from removeDatabaseModuleSchemas, and every
   * module schema is removed.
   */
  UndeployOperation removeDatabaseModule();

  UndeployOperation removeDatabaseModuleSchemas(SchemaRef firstSchema, SchemaRef... moreSchemas);

  UndeployOperation removeDatabaseModuleSchemas(Collection<SchemaRef> schemas);

  UndeployOperation removeStaticModule();

  UndeployOperation removeStaticModuleServersById(Long first, Long... more);

  UndeployOperation removeStaticModuleServersByName(String first, String... more);

  UndeployOperation removeStaticModuleServersByGroup(String first, String... more);

  UndeployOperation removeStaticModuleServersById(Collection<Long> ids);

  UndeployOperation removeStaticModuleServersByName(Collection<String> names);

  UndeployOperation removeStaticModuleServersByGroup(Collection<String> groups);
}
