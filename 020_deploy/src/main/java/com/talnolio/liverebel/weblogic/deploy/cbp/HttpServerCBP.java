/*
 * Patches start so that, on return, the server object passes itself to ServerHelper. The helper
 * class is resolved once through loadClass and cached in a static field.
 */
package com.talnolio.liverebel.weblogic.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class HttpServerCBP extends JavassistClassBytecodeProcessor {
  /** Compile-time class holder */
  static Class serverHelperClass;

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
/*
    The started weblogic.servlet.internal.HttpServer is saved in ServerHelper
    so it can be picked up later (see T3SrvrCBP)
 */
    CtMethod startMethod = ctClass.getDeclaredMethod("start");
    // insertAfter code runs only when start returns normally, so a start that throws stores
    // nothing in ServerHelper.
    startMethod.insertAfter(
      (serverHelperClass != null ? serverHelperClass : (serverHelperClass = loadClass("com.talnolio.liverebel.weblogic.deploy.ServerHelper"))).getName() +
        ".setServer(this);"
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
