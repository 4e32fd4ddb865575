/*
 * Extends startup so that, after it returns, the server registers itself as a host. The injected
 * code fetches a WebLogic deployment manager, reads back the HttpServer stored by HttpServerCBP's
 * patch, and derives the auto-deploy and lr-applications directories. It hands all of these to a
 * WeblogicDeploymentManager registered through HostIntegrationFactory, so HttpServer.start must
 * already have run. If the stored server is null or any step fails, the error is logged and
 * startup continues unaffected.
 */
package com.talnolio.liverebel.weblogic.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class T3SrvrCBP extends JavassistClassBytecodeProcessor {
  /**
   * Names the per-server directory, resolved relative to the server's own directory, that is
   * passed to WeblogicDeploymentManager as deployDir.
   */
  private static final String DEPLOY_DIR_NAME = "lr-applications";

	/** Compile-time class holder */
  static Class serverHelperClass;
  /** Compile-time class holder */
  static Class weblogicDeploymentManagerClass;

	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass)
			throws Exception {
		cp.importPackage("org.zeroturnaround.javarebel");

		// Register the host after startup
		CtMethod startupMethod = ctClass.getDeclaredMethod("startup");
		startupMethod.insertAfter("try {" +
		      "  weblogic.deploy.api.spi.WebLogicDeploymentManager dm = weblogic.deploy.api.tools.SessionHelper.getDeploymentManager(null, null);" +
          // use ServerHelper in com.talnolio.liverebel.weblogic.deploy package (HttpServerCBP)
          "  weblogic.servlet.internal.HttpServer server = (weblogic.servlet.internal.HttpServer) " +
          (serverHelperClass != null ? serverHelperClass : (serverHelperClass = loadClass("com.talnolio.liverebel.weblogic.deploy.ServerHelper"))).getName() +
            ".getServer();" +

          "  String name = server.getName();" +
          "  String autoDeployDir = weblogic.management.DomainDir.getAppPollerDir();" +
          "  String deployDir = weblogic.management.DomainDir.getPathRelativeServerDir(name, \"" + DEPLOY_DIR_NAME + "\");" +
          "  HostIntegrationFactory.getInstance().registerHost(server, " +
          "    new " +
            (weblogicDeploymentManagerClass != null ? weblogicDeploymentManagerClass : (weblogicDeploymentManagerClass = loadClass("com.talnolio.liverebel.weblogic.deploy.WeblogicDeploymentManager"))).getName() +
                "(dm, name, autoDeployDir, deployDir, kernelId));" +
		    "}" +
        "catch (Throwable t) {" +
        "  LoggerFactory.getInstance().errorEcho(t);" +
		    "}");
	}

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
