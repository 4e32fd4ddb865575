/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.deploy.api.tools;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.t3.srvr.T3Srvr;

public class SessionHelper {

  /** With no host and port: the deployment manager of the server running in this process. */
  public static WebLogicDeploymentManager getDeploymentManager(String host, String port) {
    if (host != null || port != null) throw new UnsupportedOperationException("Only the local server");
    T3Srvr server = T3Srvr.getRunning();
    if (server == null) throw new IllegalStateException("No server running");
    return server.getDeploymentManager();
  }
}
