/*
 * Injects code at the start of registerWebApp that, on each call for a web app not flagged
 * internal, registers a WeblogicApplicationDeployer with ApplicationIntegrationFactory, keyed by
 * the WAR path. For internal apps it only traces the skip. Classes lacking registerWebApp are left
 * unchanged.
 */
package com.talnolio.liverebel.weblogic.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class WebAppModuleCBP extends JavassistClassBytecodeProcessor {
  /** Compile-time class holder */
  static Class weblogicApplicationDeployerClass;

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("java.io");
    cp.importPackage("org.zeroturnaround.javarebel");

    // Only the lookup's NotFoundException is swallowed; a compile error in the injected source
    // still propagates out of process.
    try {
      CtMethod registerWebAppMethod = ctClass.getDeclaredMethod("registerWebApp");
      registerWebAppMethod.insertBefore(
/*
  Register a deployer for each non-internal web app, keyed by its WAR path.
 */
        "if (!dmb.isInternalApp()) {" +
        "  File file = new File(getWarPath());" +
        "  ApplicationDeployer deployer = new " +
              (weblogicApplicationDeployerClass != null ? weblogicApplicationDeployerClass : (weblogicApplicationDeployerClass = loadClass("com.talnolio.liverebel.weblogic.deploy.WeblogicApplicationDeployer"))).getName() +
              "(javax.enterprise.deploy.shared.ModuleType.WAR, dmb.getApplicationIdentifier(), file);" +
        "  ApplicationIntegrationFactory.getInstance().registerDeployer(file, deployer);" +
        "}" +
        "else {" +
        "  LoggerFactory.getInstance().trace(\"Skipping internal web app \" + getWarPath());" +
        "}"
      );
    }
    catch (NotFoundException e) {
      // no registerWebApp method, nothing to patch
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // Wrapping the failure as NoClassDefFoundError lets a missing helper class fail process with
      // an unchecked error that keeps the ClassNotFoundException as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
