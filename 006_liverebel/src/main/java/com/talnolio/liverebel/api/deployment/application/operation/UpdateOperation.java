/*
 * Fluent builder contract for updating an application to a chosen version. It adds an update mode,
 * a one-way downgrade switch and a pause flag to the common options.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.VersionParam;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ProxyTargetParam;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateMode;
import com.talnolio.liverebel.util.dto.ActivateAppParamsDto;

public interface UpdateOperation extends CommonParams<UpdateOperation>, VersionParam<UpdateOperation>, Operation<ActivateAppParamsDto>,
    ServersParams<UpdateOperation>, ProxyTargetParam<UpdateOperation> {

  UpdateOperation setMode(UpdateMode updateMode);

  UpdateOperation downgrade();

  UpdateOperation setPause(boolean pause);

}
