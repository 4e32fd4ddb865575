/*
 * Fluent contract for undeploying an application. It combines the common script settings and
 * server selection with options to remove the database module, the whole static module, or chosen
 * static-module servers by id, name or group, and it converts to an UndeployAppParamsDto.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.util.dto.UndeployAppParamsDto;

import java.util.Collection;

public interface UndeployOperation extends Operation<UndeployAppParamsDto>,
    CommonParams<UndeployOperation>, ServersParams<UndeployOperation> {
  /**
   * Each method returns the operation itself so calls can be chained.
   */
  public UndeployOperation removeDatabaseModule();
  public UndeployOperation removeStaticModule();

  public UndeployOperation removeStaticModuleServersById(Long id, Long... ids);
  public UndeployOperation removeStaticModuleServersByName(String name, String... names);
  public UndeployOperation removeStaticModuleServersByGroup(String group, String... groups);

  public UndeployOperation removeStaticModuleServersById(Collection<Long> ids);
  public UndeployOperation removeStaticModuleServersByName(Collection<String> names);
  public UndeployOperation removeStaticModuleServersByGroup(Collection<String> groups);
}
