/*
 * A named deployment exposes its applications by app id and starts prepared actions on them:
 * release, undeploy, move to another Deployment, and adding applications.
 */
package com.talnolio.liverebel.api.deployment;

import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedAdd;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedMove;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedRelease;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedUndeploy;

import java.util.Map;

/**
 * A named set of applications deployed together.
 */
public interface Deployment {
  String getName();

  Map<String, Application> getApplications();

  Application getApplication(String appId);

  PreparedRelease startRelease();

  PreparedUndeploy startUndeploy();

  PreparedMove startMove(Deployment target);

  PreparedAdd startAddingApps();

  /**
   * Looks up an option by the same app id that getApplication takes.
   */
  DeploymentOption getDeploymentOption(String appId);
}
