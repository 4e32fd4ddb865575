/*
 * Plugin entry point that hooks the deployment support into a WebLogic server. preinit registers
 * five class processors, each keyed by the fully qualified name of the WebLogic class it is bound
 * to. checkDependencies returns true only for the system class loader, and only when that loader
 * can find the weblogic appc class. The remaining getters return fixed metadata, and the author,
 * website and version getters return null.
 */
package com.talnolio.liverebel.weblogic.deploy;

import com.talnolio.liverebel.weblogic.deploy.cbp.ApplicationsDirPollerCBP;
import com.talnolio.liverebel.weblogic.deploy.cbp.EarClassLoaderFlowCBP;
import com.talnolio.liverebel.weblogic.deploy.cbp.HttpServerCBP;
import com.talnolio.liverebel.weblogic.deploy.cbp.T3SrvrCBP;
import com.talnolio.liverebel.weblogic.deploy.cbp.WebAppModuleCBP;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

/**
 * Implements deployment features for Weblogic 9.x and 10.x.
 */
public class WeblogicDeployPlugin implements Plugin {

  public void preinit() {
    Integration integration = IntegrationFactory.getInstance();
    integration.addIntegrationProcessor("weblogic.servlet.internal.HttpServer", new HttpServerCBP());
    integration.addIntegrationProcessor("weblogic.t3.srvr.T3Srvr", new T3SrvrCBP());
    integration.addIntegrationProcessor("weblogic.management.deploy.ApplicationsDirPoller", new ApplicationsDirPollerCBP());
    integration.addIntegrationProcessor("weblogic.servlet.internal.WebAppModule", new WebAppModuleCBP());
    integration.addIntegrationProcessor("weblogic.application.internal.flow.EarClassLoaderFlow", new EarClassLoaderFlowCBP());
  }

  /**
   * The identity comparison means a child loader never matches, even if it can see the WebLogic
   * classes through delegation.
   */
  public boolean checkDependencies(final ClassLoader cl, final ClassResourceSource crs) {
    return cl == MiscUtil.getSystemClassLoader() && cl.getResource("weblogic/appc.class") != null;
  }

  public String getDescription() {
    return "Supports deploying new applications and undeploying existing applications on Weblogic 9.x, 10.x.";
  }

  public String getId() {
    return "weblogic_deploy_plugin";
  }

  public String getName() {
    return "Weblogic Deployment Plugin";
  }

  public String getAuthor() {
    return null;
  }

  public String getWebsite() {
    return null;
  }

  public String getSupportedVersions() {
    return null;
  }

  public String getTestedVersions() {
    return null;
  }

}
