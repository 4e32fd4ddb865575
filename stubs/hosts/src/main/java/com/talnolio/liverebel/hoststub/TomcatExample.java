/* Example (not a stand-in): the host's part for the Tomcat deploy plugin, on an embedded Tomcat 8.5. */
package com.talnolio.liverebel.hoststub;

import java.io.File;

import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.util.ContextName;
import org.zeroturnaround.javarebel.ApplicationDeployer;
import org.zeroturnaround.javarebel.HostIntegration;
import org.zeroturnaround.javarebel.HostIntegrationFactory;
import org.zeroturnaround.javarebel.ServerDeployer;

/**
 * Run under the agent with the Tomcat plugin: TomcatExample WAR [PATH [PORT]]. Starts Tomcat, deploys the WAR
 * at PATH (default /hello) through the deployer the plugin registered for the default host, fetches the
 * page PATH/hello.txt, undeploys through the deployer registered for the context, fetches it again and lists
 * what is left in the host's webapps folder.
 */
public class TomcatExample {

  private static final java.util.logging.Logger TOMCAT_LOG = java.util.logging.Logger.getLogger("org.apache");

  public static void main(String[] args) throws Throwable {
    TOMCAT_LOG.setLevel(java.util.logging.Level.WARNING);
    File war = new File(args[0]).getAbsoluteFile();   // a host hands its deployers absolute paths
    String path = args.length > 1 ? args[1] : "/hello";
    File base = java.nio.file.Files.createTempDirectory("tomcat").toFile();
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(base.getPath());
    tomcat.setPort(args.length > 2 ? Integer.parseInt(args[2]) : 0);
    new File(base, "webapps").mkdirs();
    tomcat.getHost();
    tomcat.getConnector();
    tomcat.start();
    try {
      String contextPath = new ContextName(path, null).getPath(); // as the plugin registers it: "" for "/"
      String url = "http://localhost:" + tomcat.getConnector().getLocalPort() + contextPath + "/hello.txt";
      HostIntegration hosts = HostIntegrationFactory.getInstance();
      ServerDeployer deployer = hosts.getServerDeployer(null);
      System.out.println("Default host deployer: " + deployer + ", virtual hosts: " + hosts.isVirtualHostsSupported());
      deployer.deploy(path, war, null);
      System.out.println("Deployed; contexts: " + hosts.getContextPaths());
      System.out.println("GET " + url + " -> " + Http.get(url));
      ApplicationDeployer app = hosts.getApplicationDeployer(contextPath);
      System.out.println("Application deployer: " + app);
      app.undeploy();
      System.out.println("Undeployed; GET " + url + " -> " + Http.get(url) + "; webapps: " + java.util.Arrays.asList(new File(base, "webapps").list()));
    } finally {
      tomcat.stop();
      tomcat.destroy();
    }
  }
}
