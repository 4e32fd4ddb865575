/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.t3.srvr;

import java.io.File;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.management.DomainDir;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.servlet.internal.HttpServer;

/** The server: startup starts its HTTP server and makes its deployment manager. */
public class T3Srvr {

  private static T3Srvr running;

  private final String name;
  private final File domainDir;
  private final AuthenticatedSubject kernelId = new AuthenticatedSubject("<kernel>");
  private HttpServer httpServer;
  private WebLogicDeploymentManager deploymentManager;

  public T3Srvr(String name, File domainDir) {
    this.name = name;
    this.domainDir = domainDir;
  }

  public static T3Srvr getRunning() {
    return running;
  }

  public void startup() {
    DomainDir.setRoot(domainDir);
    httpServer = new HttpServer(name);
    httpServer.start();
    deploymentManager = new WebLogicDeploymentManager(name, httpServer);
    running = this;
  }

  public AuthenticatedSubject getKernelId() {
    return kernelId;
  }

  public WebLogicDeploymentManager getDeploymentManager() {
    return deploymentManager;
  }

  public HttpServer getHttpServer() {
    return httpServer;
  }
}
