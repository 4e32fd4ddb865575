/*
 * Patches isInAppsDir so it returns false at once whenever DeployUtil reports the method's second
 * argument as a marked deployment. The helper's class name is spliced into the injected source
 * text.
 */
package com.talnolio.liverebel.weblogic.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class ApplicationsDirPollerCBP extends JavassistClassBytecodeProcessor {
  /** Compile-time class holder */
  static Class deployUtilClass;

/*
   Make isInAppsDir return false for deployments marked by DeployUtil.
  */
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod pollAppsDirMethod = ctClass.getDeclaredMethod("isInAppsDir");
    // $2 is the patched method's second parameter. The ternary loads DeployUtil only on the first
    // call and caches it in the static field for later calls.
    pollAppsDirMethod.insertBefore(
          "if (" +
            (deployUtilClass != null ? deployUtilClass : (deployUtilClass = loadClass("org.zeroturnaround.javarebel.integration.util.DeployUtil"))).getName() +
            ".isMarkedDeployment($2))" +
          "  return false;"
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
