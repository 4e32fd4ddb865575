/*
 * Runs a WebSphere example under the deploy plugin through AgentRun and checks its output. The
 * checks cover the web roots registered per virtual host at start, the server deployer, the
 * install, start and uninstall of an application, and how the application name comes from the
 * context path.
 */
package com.talnolio.liverebel.websphere.deploy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talnolio.liverebel.hoststub.AgentRun;

public class WebsphereDeployPluginTest {

  private static final String EXAMPLE = "com.talnolio.liverebel.hoststub.WebsphereExample";
  private static File war;
  private static String out;

  @BeforeClass
  public static void runExample() throws Exception {
    war = AgentRun.zip("hello.war", "index.html", "hello");
    // Deploys at context path /shop; the application is named shop after it.
    out = AgentRun.run(WebsphereDeployPlugin.class.getName(), EXAMPLE, war.getPath(), "/shop");
  }

  @Test
  public void startRegistersRootsOfMatchingInboundWebChainsAndTheDeployer() {
    // not: the outbound chain, the chain without web channels, the chain whose host name no alias has
    assertTrue(out, out.contains("Roots: {VirtualHost(default_host)=[http://*:9080, https://*:9443], "
        + "VirtualHost(admin_host)=[http://*:9060]}"));
    // default_host is given a WebsphereServerDeployer.
    assertTrue(out, out.contains("default_host deployer: " + WebsphereServerDeployer.class.getName()));
  }

  @Test
  public void deployInstallsSavesAndStarts() {
    assertTrue(out, out.contains("Deployed; installed: shop (/shop on default_host, started); default_host serves {/shop=hello.war}"));
    assertTrue(out, out.contains("Application deployer for shop.ear: " + WebsphereApplicationDeployer.class.getName()));
    assertFalse(out, out.contains("Warning: connection type NONE")); // AdminAppClient patched in the deploy loader
  }

  @Test
  public void undeployUninstallsAndSaves() {
    // After undeploy nothing is installed, default_host serves nothing and no binaries are left.
    assertTrue(out, out.contains("Undeployed; installed:; default_host serves {}; binaries left: false"));
  }

  @Test
  public void applicationNameRules() throws Exception {
    // Each of these is a separate run; context path "/" gives the name root.
    String root = AgentRun.run(WebsphereDeployPlugin.class.getName(), EXAMPLE, war.getPath(), "/");
    assertTrue(root, root.contains("Deployed; installed: root (/ on default_host, started)"));
    String odd = AgentRun.run(WebsphereDeployPlugin.class.getName(), EXAMPLE, war.getPath(), "/a:b=c[1]");
    // The characters :, =, [, ] and / are dropped, so "/a:b=c[1]" gives the name abc1.
    assertTrue(odd, odd.contains("Deployed; installed: abc1 (/a:b=c[1] on default_host, started)"));
  }
}
