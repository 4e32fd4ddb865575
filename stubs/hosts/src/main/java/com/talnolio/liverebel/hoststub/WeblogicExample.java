/* Example (not a stand-in): the host's part for the WebLogic deploy plugin, on the WebLogic stand-in. */
package com.talnolio.liverebel.hoststub;

import java.io.File;

import org.zeroturnaround.javarebel.ApplicationDeployer;
import org.zeroturnaround.javarebel.ApplicationIntegrationFactory;
import org.zeroturnaround.javarebel.HostIntegrationFactory;
import org.zeroturnaround.javarebel.ServerDeployer;

import weblogic.management.DomainDir;
import weblogic.t3.srvr.T3Srvr;

/**
 * Run under the agent with the WebLogic plugin: WeblogicExample WAR|EAR [PATH]. Starts a server in a new domain
 * folder, deploys the archive at PATH (default /shop) through the deployer the plugin registered for the server,
 * then undeploys it through the deployer registered for the deployed archive.
 */
public class WeblogicExample {

  public static void main(String[] args) throws Throwable {
    File war = new File(args[0]);
    String path = args.length > 1 ? args[1] : "/shop";
    T3Srvr server = new T3Srvr("AdminServer", java.nio.file.Files.createTempDirectory("domain").toFile());
    server.startup();
    ServerDeployer deployer = HostIntegrationFactory.getInstance().getServerDeployer(null);
    System.out.println("Server deployer: " + deployer);
    deployer.deploy(path, war, null);
    System.out.println("Deployed; " + server.getDeploymentManager().describe() + "; web apps: "
        + server.getHttpServer().getWebApps().keySet());
    String name = path.substring(1).length() == 0 ? "root" : path.substring(1);
    String ext = war.getName().substring(war.getName().lastIndexOf('.'));
    File deployed = new File(DomainDir.getPathRelativeServerDir("AdminServer", "lr-applications"), name + ext);
    ApplicationDeployer app = ApplicationIntegrationFactory.getInstance().getDeployer(deployed);
    System.out.println("Application deployer: " + app);
    app.undeploy();
    System.out.println("Undeployed; " + server.getDeploymentManager().describe() + "; web apps: "
        + server.getHttpServer().getWebApps().keySet() + "; archive left: " + deployed.exists());
  }
}
