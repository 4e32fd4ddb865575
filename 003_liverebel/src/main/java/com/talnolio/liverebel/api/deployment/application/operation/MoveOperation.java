/*
 * Fluent contract for moving an application. On top of the inherited server selection it lets
 * callers include the database module or the static module, or pick static-module servers by id,
 * name or group, with each call returning the operation for chaining.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.util.dto.MoveDeploymentAppsParamsDto;

import java.util.Collection;

public interface MoveOperation extends ServersParams<MoveOperation>, Operation<MoveDeploymentAppsParamsDto.App> {
    public MoveOperation withDatabaseModule();
    public MoveOperation withStaticModule();

    public MoveOperation moveStaticModuleServersById(Long id, Long... ids);
    public MoveOperation moveStaticModuleServersByName(String name, String... names);

    public MoveOperation moveStaticModuleServersById(Collection<Long> ids);
    public MoveOperation moveStaticModuleServersByName(Collection<String> names);

    public MoveOperation moveStaticModuleServersByGroup(String group, String... groups);
    public MoveOperation moveStaticModuleServersByGroup(Collection<String> groups);
}
