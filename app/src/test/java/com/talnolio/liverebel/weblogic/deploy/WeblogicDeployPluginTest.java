/*
 * Runs a WebLogic example once for the class under the deploy plugin through AgentRun, keeps its
 * output, and checks it for the classes patched at start, the deployers registered, and the
 * distribute, start, stop and undeploy steps. Other tests drive WeblogicDeploymentManager directly
 * against a started T3Srvr, covering target and module lookup failures and a copy clash. A further
 * test checks that ProgressHandler.waitFor times out on a progress object that never finishes.
 */
package com.talnolio.liverebel.weblogic.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talnolio.liverebel.hoststub.AgentRun;

import weblogic.deploy.api.tools.SessionHelper;
import weblogic.t3.srvr.T3Srvr;

public class WeblogicDeployPluginTest {

  private static File war;
  private static String out;

  @BeforeClass
  public static void runExample() throws Exception {
    // Builds a war with one index.html; the same file is reused by later tests.
    war = AgentRun.zip("shop.war", "index.html", "shop");
    // The output of the whole run is kept in out and read by the first three tests; the trace
    // property is passed to the run.
    out = AgentRun.run(WeblogicDeployPlugin.class.getName(), "com.talnolio.liverebel.hoststub.WeblogicExample",
        "-Drebel.log.trace=true", war.getPath(), "/shop");
  }

  @Test
  public void startPatchesTheServerAndRegistersItsDeployer() {
    for (String c : new String[] {"servlet.internal.HttpServer", "t3.srvr.T3Srvr", "servlet.internal.WebAppModule",
        "management.deploy.ApplicationsDirPoller"}) {
      assertTrue(out, out.contains("Processed weblogic." + c));
    }
    assertTrue(out, out.contains("Server deployer: WeblogicDeploymentManager("));
  }

  @Test
  public void deployDistributesAndStartsTheCopy() {
    // The module name joins the server name AdminServer, an underscore and the war file name.
    assertTrue(out, out.contains("Deployed; [distribute AdminServer_shop.war (nostage), start AdminServer_shop.war]"
        + " modules: AdminServer_shop.war (running); web apps: [AdminServer_shop.war]"));
    assertTrue(out, out.contains("Application deployer: WeblogicApplicationDeployer(war, AdminServer_shop.war, "));
  }

  @Test
  public void undeployStopsRemovesAndDeletes() {
    // After undeploy no modules or web apps remain, and the copied archive is gone.
    assertTrue(out, out.contains("stop AdminServer_shop.war, undeploy AdminServer_shop.war (apps dir poller's own: false)]"
        + " modules:; web apps: []; archive left: false"));
  }

  @Test
  public void targetAndModuleLookupAndFailures() throws Throwable {
    File domain = Files.createTempDirectory("domain").toFile();
    T3Srvr server = new T3Srvr("srv", domain);
    server.startup();
    String auto = new File(domain, "autodeploy").getPath();
    // The arguments are the session deployment manager, the server name, the autodeploy folder, a
    // folder for copied archives and the kernel id. The name "other" matches no target on the
    // server started as srv.
    WeblogicDeploymentManager other = new WeblogicDeploymentManager(SessionHelper.getDeploymentManager(null, null),
        "other", auto, new File(domain, "o").getPath(), server.getKernelId());
    assertFails("Could not find target for server other.", () -> other.deploy("/a", war, null));
    WeblogicDeploymentManager wdm = new WeblogicDeploymentManager(SessionHelper.getDeploymentManager(null, null),
        "srv", auto, new File(domain, "d").getPath(), server.getKernelId());
    // Undeploying a module that was never deployed fails with a message naming srv_b.war.
    assertFails("Could not find war module srv_b.war", () -> wdm.undeploy(ModuleType.WAR, "srv_b.war", war));
    // Context path "/" is copied as root.war into the d folder.
    wdm.deploy("/", war, null);
    assertTrue(new File(domain, "d/root.war").exists());
    // the copy refuses a path in use before anything is distributed, keeping the running archive
    assertFails(new File(domain, "d/root.war").getPath(), () -> wdm.deploy("", war, null));
  }

  @Test
  public void waitingEndsOnTimeout() throws Exception {
    // A dynamic proxy implements both interfaces. getDeploymentStatus returns the proxy itself,
    // getState always returns RUNNING and every other method returns null, so the wait never sees
    // completion.
    ProgressObject running = (ProgressObject) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {ProgressObject.class, DeploymentStatus.class}, (p, m, a) ->
            "getDeploymentStatus".equals(m.getName()) ? p : "getState".equals(m.getName()) ? StateType.RUNNING : null);
    long start = System.currentTimeMillis();
    try {
      new ProgressHandler().waitFor(running, 100);
      fail();
    } catch (TimeoutException e) {
      assertEquals("Timeout reached (100 ms)", e.getMessage());
    }
    // waitFor must wait the full 100 ms before it gives up.
    assertTrue(System.currentTimeMillis() - start >= 100);
  }

  interface Call {
    void run() throws Throwable;
  }

  /**
   * Runs the call and expects IllegalStateException or FileAlreadyExistsException with exactly
   * this message. No exception fails the test, and any other exception propagates.
   */
  private static void assertFails(String message, Call call) throws Throwable {
    try {
      call.run();
      fail();
    } catch (IllegalStateException | FileAlreadyExistsException e) {
      assertEquals(message, e.getMessage());
    }
  }
}
