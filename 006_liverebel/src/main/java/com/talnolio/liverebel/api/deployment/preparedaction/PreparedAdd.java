/*
 * Extends the create action so a deployment can also receive expand operations, each naming an
 * application id.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.deployment.application.operation.ExpandOperation;

public interface PreparedAdd extends PreparedCreate {

  /**
   * Adds expand application operation.
   *
   * @param expandInstanceOfAppId Application id to expand.
   */
  ExpandOperation expand(String expandInstanceOfAppId);

}
