/*
 * Records the type, module id and file of one deployed application so that it can be undeployed
 * later. undeploy hands all three to the WeblogicDeploymentManager singleton, which must already
 * have been constructed, or getInstance throws IllegalStateException.
 */
package com.talnolio.liverebel.weblogic.deploy;

import java.io.File;

import javax.enterprise.deploy.shared.ModuleType;

import org.zeroturnaround.javarebel.ApplicationDeployer;

/**
 * Reflects application deployment on this server.
 */
public class WeblogicApplicationDeployer implements ApplicationDeployer {

  private final ModuleType type;
  private final String id;
  private final File file;

  public WeblogicApplicationDeployer(ModuleType type, String id, File file) {
    if (id == null) throw new IllegalArgumentException("Id must be provided.");
    if (type == null) throw new IllegalArgumentException("Type must be provided.");
    if (file == null) throw new IllegalArgumentException("File must be provided.");
    this.id = id;
    this.type = type;
    this.file = file;
  }

  /**
   * Always true, because undeploy only delegates to the manager.
   */
  public boolean isUndeploySupported() {
    return true;
  }

  public void undeploy() throws Throwable {
    WeblogicDeploymentManager.getInstance().undeploy(type, id, file);
  }

  public String toString() {
    return "WeblogicApplicationDeployer(" + type + ", " + id + ", " + file + ")";
  }

}
