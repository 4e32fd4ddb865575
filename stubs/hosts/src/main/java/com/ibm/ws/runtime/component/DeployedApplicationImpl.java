/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.runtime.component;

import java.util.ArrayList;
import java.util.List;

/** A running application: where its binaries are installed, and its modules. */
public class DeployedApplicationImpl {
  private final String name;
  private final String binariesURL;
  private final boolean isSystemApp;
  private final List<DeployedModuleImpl> modules = new ArrayList<DeployedModuleImpl>();

  public DeployedApplicationImpl(String name, String binariesURL, boolean isSystemApp) {
    this.name = name;
    this.binariesURL = binariesURL;
    this.isSystemApp = isSystemApp;
  }

  public String getName() {
    return name;
  }

  public void addModule(DeployedModuleImpl module) {
    modules.add(module);
  }

  public void start() {
    for (DeployedModuleImpl m : modules) m.start();
  }

  public void stop() {
    for (DeployedModuleImpl m : modules) m.stop();
  }
}
