package com.talnolio.liverebel.catalina.deploy;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Registers the context path and the deployer for this context when it starts.
 */
public class StandardContextLiveRebelCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // The import lets the injected source refer to RebelServletContext and HostIntegration by
    // their simple names.
    cp.importPackage("org.zeroturnaround.javarebel");

    CtMethod startMethod = getStart(ctClass);

    registerDeployer(cp, startMethod);

  }

  private CtMethod getStart(CtClass ctClass) throws NotFoundException {
    CtMethod result;
    try {
      // Looks up "start" first and uses "startInternal" only if "start" is absent; if neither
      // exists, NotFoundException propagates.
      result = ctClass.getDeclaredMethod("start");
    } catch (NotFoundException ex) {
      // no "start" method, fall back to "startInternal"
      result = ctClass.getDeclaredMethod("startInternal");
    }
    return result;
  }

  private void registerDeployer(ClassPool cp, CtMethod startMethod) throws CannotCompileException {
    // A missing Coyote Http11Protocol class is taken as the Glassfish case, which also decides
    // whether an application deployer is registered.
    boolean glassfish = false;
    try {
      cp.get("org.apache.coyote.http11.Http11Protocol");
    } catch (NotFoundException ex) {
      glassfish = true;
    }

    final boolean finalGlassfish = glassfish;
    startMethod.instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        // The hook goes around the postWorkDirectory call so that it runs once the work directory
        // has been set up inside start.
        if ("postWorkDirectory".equals(m.getMethodName())) {
          // $proceed($$) performs the original call first, and registration happens only after it
          // returns.
          String interceptor = "{"
            + "  $proceed($$);"
            // make sure it's RebelServletContext
            + "  if (context != null && context.getFacade() instanceof RebelServletContext) {"
            + "    RebelServletContext sc = (RebelServletContext) context.getFacade();"
            + "    HostIntegration serverIntegration = HostIntegrationFactory.getInstance();"
            + "    serverIntegration.registerContextPath(sc, getParent(), getPath());"
            // no application deployer on Glassfish or with the Liferay deploy plugin
            + (finalGlassfish || CatalinaUtil.isLiferayDeployPluginEnabled(cp)  ? "" : (
               "    serverIntegration.registerApplication(sc, new "
                  + CatalinaApplicationDeployer.class.getName()
                  + "(this));"
              )
            )
            + "  }" // "RebelServletContext"
            + "}"; // "postWorkDirectory"
          m.replace(interceptor);
        }
      }
    });
  }

}
