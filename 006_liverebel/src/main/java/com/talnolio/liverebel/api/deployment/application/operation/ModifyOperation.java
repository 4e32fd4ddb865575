package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.util.dto.ModifyDeploymentParamsDto;

/**
 * Operation for updating database schema and servers for selected application
 * 
 */
public interface ModifyOperation extends Operation<ModifyDeploymentParamsDto> {

  /**
   * Modify selected servers that are configured for the selected application to specified deployment.
   * 
   * @param serverIds list of server id's to change deployment for
   * @return "this" to allow chain call other methods in builder pattern style
   */
  public ModifyOperation onServers(Long... serverIds);

  /**
   * Specifies deployment to modify after end result of this operation. <br>
   * This property must be set, otherwise IllegalStateException will occur.
   * 
   * @param targetDeployment Deployment to modify all selected schemas on selected servers to
   * @return <i>this</i>
   */
  public ModifyOperation to(Deployment targetDeployment);
}
