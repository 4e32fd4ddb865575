/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.runtime.component;

import com.ibm.ws.webcontainer.VirtualHostImpl;

/** A running web module: starting it makes its virtual host serve it at its context root. */
public class DeployedModuleImpl {
  private final DeployedApplicationImpl deployedApplication;
  private final ModuleRef moduleRef;
  private final VirtualHostImpl virtualHost;
  private final String contextRoot;

  public DeployedModuleImpl(DeployedApplicationImpl app, ModuleRef moduleRef, VirtualHostImpl vhost, String contextRoot) {
    this.deployedApplication = app;
    this.moduleRef = moduleRef;
    this.virtualHost = vhost;
    this.contextRoot = contextRoot;
  }

  public void start() {
    virtualHost.addWebModule(contextRoot, moduleRef.getModuleFile().getName());
  }

  public void stop() {
    virtualHost.removeWebModule(contextRoot);
  }
}
