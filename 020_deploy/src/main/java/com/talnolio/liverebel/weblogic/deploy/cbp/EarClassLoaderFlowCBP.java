/*
 * Injects code at the start of prepare that builds a WeblogicApplicationDeployer for the EAR
 * staging directory and registers it with ApplicationIntegrationFactory, keyed by that directory.
 * The deployer class is loaded once via loadClass, and only its name goes into the injected
 * source.
 */
package com.talnolio.liverebel.weblogic.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class EarClassLoaderFlowCBP extends JavassistClassBytecodeProcessor {
  /** Compile-time class holder */
  static Class weblogicApplicationDeployerClass;

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // These imports let the injected block name File, ApplicationDeployer and
    // ApplicationIntegrationFactory without package prefixes; without them the Javassist compile
    // of that block cannot resolve those names.
    cp.importPackage("java.io");
    cp.importPackage("org.zeroturnaround.javarebel");

    CtMethod prepareMethod = ctClass.getDeclaredMethod("prepare");
    prepareMethod.insertBefore("{" +
/*
  register a deployer for the EAR's staging path
 */
      "  File file = new File(appCtx.getStagingPath());" +
      "  ApplicationDeployer deployer = new " +
            (weblogicApplicationDeployerClass != null ? weblogicApplicationDeployerClass : (weblogicApplicationDeployerClass = loadClass("com.talnolio.liverebel.weblogic.deploy.WeblogicApplicationDeployer"))).getName() +
        "(javax.enterprise.deploy.shared.ModuleType.EAR, appCtx.getApplicationId(), file);"  +

      "  ApplicationIntegrationFactory.getInstance().registerDeployer(file, deployer);" +
      "}"
    );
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
