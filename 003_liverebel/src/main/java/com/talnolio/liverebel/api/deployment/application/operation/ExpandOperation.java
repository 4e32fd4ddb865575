/*
 * Public interface for an expand operation. It combines the deploy, common, server and module
 * parameter interfaces with an Operation that produces a DeployAppParamsDto, and adds methods that
 * attach extra servers to the static content module by name, id or group.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.DeployParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ModuleParam;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.util.dto.DeployAppParamsDto;

import java.util.Collection;

public interface ExpandOperation extends DeployParams<ExpandOperation>, CommonParams<ExpandOperation>, ServersParams<ExpandOperation>,
    ModuleParam<ExpandOperation>, Operation<DeployAppParamsDto> {
    /**
     * Each method returns the operation for chaining; the varargs forms take one required value
     * plus any further ones.
     */
    public ExpandOperation addServersToStaticModuleByName(String name, String... names);

    public ExpandOperation addServersToStaticModuleByName(Collection<String> names);

    public ExpandOperation addServersToStaticModuleById(Long id, Long... ids);

    public ExpandOperation addServersToStaticModuleById(Collection<Long> ids);

    public ExpandOperation addServersToStaticModuleByGroup(String group, String... groups);

    public ExpandOperation addServersToStaticModuleByGroup(Collection<String> groups);
}
