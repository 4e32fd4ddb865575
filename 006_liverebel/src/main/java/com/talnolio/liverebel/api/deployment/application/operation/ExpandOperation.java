/*
 * Operation for extending an application that is already deployed. On top of the deploy
 * parameters, it can add servers chosen by name, id or group to the static content module, and add
 * schema references to the database module. Each method returns the operation so calls can be
 * chained.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.DeployParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ModuleParam;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.util.dto.DeployAppParamsDto;

import java.util.Collection;

public interface ExpandOperation extends DeployParams<ExpandOperation>, CommonParams<ExpandOperation>,
    ServersParams<ExpandOperation>, ModuleParam<ExpandOperation>, Operation<DeployAppParamsDto> {

  ExpandOperation addServersToStaticModuleByName(String name, String... names);

  ExpandOperation addServersToStaticModuleByName(Collection<String> names);

  ExpandOperation addServersToStaticModuleById(Long id, Long... ids);

  ExpandOperation addServersToStaticModuleById(Collection<Long> ids);

  ExpandOperation addServersToStaticModuleByGroup(String group, String... groups);

  ExpandOperation addServersToStaticModuleByGroup(Collection<String> groups);

  /**
   * Schemas added here cannot be combined with addDatabaseModule on the same operation.
   */
  ExpandOperation addSchemasToDatabaseModule(SchemaRef schema, SchemaRef... schemas);

  ExpandOperation addSchemasToDatabaseModule(Collection<SchemaRef> schemas);

}
