package com.talnolio.liverebel.catalina.deploy;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Adds to the virtual host mappings, plus identifies the default virtual host
 */
public class StandardHostCBP extends JavassistClassBytecodeProcessor {
  
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("org.apache.catalina");
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("com.sun.enterprise.web");
    
    // Hosts without the Coyote HTTP/1.1 protocol class, which is the Glassfish case in the context
    // processor, are left unchanged.
    try {
      cp.get("org.apache.coyote.http11.Http11Protocol");
    } catch (NotFoundException e) {
      // without the Coyote HTTP/1.1 protocol class the host is left as is
      return;
    }

    String maybeRegisterDefaultHost = "";
    // JBoss records only the name of the default host, while other servers register the host
    // object itself.
    if (!isJBoss(cp)) {
      maybeRegisterDefaultHost = "    if (engine != null && getName().equals(engine.getDefaultHost()))      integration.registerDefault(this);";
    } else {
      maybeRegisterDefaultHost = "    if (engine != null && getName().equals(engine.getDefaultHost()))      integration.setDefaultHostName(engine.getDefaultHost());";
    }

    // The whole block is wrapped in a catch for Throwable, so a failure during registration is
    // logged and host startup still continues.
    String startBody = "{"
      + "  try {"
      + "    HostIntegration integration = HostIntegrationFactory.getInstance();"
      // Do not register a deployer if the Liferay deploy plugin is enabled
      + (CatalinaUtil.isLiferayDeployPluginEnabled(cp) ? "" : (
            "    integration.setVirtualHostsSupported(true);"
            + "    integration.registerHost(this, getName(), new "
            + CatalinaServerDeployer.class.getName()
            + "(this));"
    ))

    + "    Engine engine = (Engine) getParent();"

    + maybeRegisterDefaultHost
 
    + "  }"
    + "  catch (Throwable t) {"
    + "    LoggerFactory.getInstance().error(t);"
    + "  }"
    + "}";
    // insertBefore makes the registration run before the original start body.
    getStart(ctClass).insertBefore(startBody);
  }
  
  private CtMethod getStart(CtClass ctClass) throws NotFoundException {
    CtMethod result;
    try {
      result = ctClass.getDeclaredMethod("start");
    } catch (NotFoundException ex) {
      // no "start" method, fall back to "startInternal"
      result = ctClass.getDeclaredMethod("startInternal");
    }
    return result;
  }

  private boolean isJBoss(ClassPool cp) {
    // Older JBoss is recognised by its MainDeployer class, and newer JBoss by the MSC
    // ServiceControllerImpl class.
    if (isJBoss456(cp)) return true;
    try {
      cp.get("org.jboss.msc.service.ServiceControllerImpl");
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }

  private boolean isJBoss456(ClassPool cp) {
    try {
      cp.get("org.jboss.deployment.MainDeployer");
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }
}
