/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.servlet.internal;

import weblogic.management.configuration.AppDeploymentMBean;

/** A web application module; registering it makes the HTTP server serve it. */
public class WebAppModule {
  private final AppDeploymentMBean dmb;
  private final String warPath;
  private final HttpServer server;

  public WebAppModule(AppDeploymentMBean dmb, String warPath, HttpServer server) {
    this.dmb = dmb;
    this.warPath = warPath;
    this.server = server;
  }

  public String getWarPath() {
    return warPath;
  }

  public void registerWebApp() {
    server.addWebApp(dmb.getApplicationIdentifier(), warPath);
  }
}
