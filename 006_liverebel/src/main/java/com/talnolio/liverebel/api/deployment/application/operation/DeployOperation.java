package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.DeployParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ModuleParam;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.VersionParam;
import com.talnolio.liverebel.api.deployment.application.operation.params.ProxyTargetParam;
import com.talnolio.liverebel.util.dto.DeployAppParamsDto;

/**
 * Interface of deployment params for all types of derived operations.
 * 
 */
public interface DeployOperation extends DeployParams<DeployOperation>, ModuleParam<DeployOperation>,
    VersionParam<DeployOperation>, Operation<DeployAppParamsDto>, CommonParams<DeployOperation>,
    ServersParams<DeployOperation>, ProxyTargetParam<DeployOperation> {
}
