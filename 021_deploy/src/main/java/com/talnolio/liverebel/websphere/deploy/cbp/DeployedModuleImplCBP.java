package com.talnolio.liverebel.websphere.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class DeployedModuleImplCBP extends JavassistClassBytecodeProcessor {

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        cp.importPackage("java.io");
        cp.importPackage("org.zeroturnaround.javarebel");

        // Registers a deployer for the module file against the owning application name. It is
        // skipped when moduleRef is null. Errors are logged so that start always runs.
        CtMethod m3 = ctClass.getDeclaredMethod("start");
        m3.insertBefore("{"+
                "  if (this.moduleRef != null) {"+
                "    File file = new File(this.moduleRef.getModuleFile().getAbsolutePath());"+
                "    try {"+
                "      ClassLoader deployerLoader = com.ibm.websphere.management.application.AppManagement.class.getClassLoader();"+
                "      Class deployerClass = Class.forName(\"com.talnolio.liverebel.websphere.deploy.WebsphereApplicationDeployer\", false, deployerLoader);"+
                "      java.lang.reflect.Constructor c = deployerClass.getDeclaredConstructor(new Class[] { String.class });"+
                "      Object o = c.newInstance(new Object[] { this.deployedApplication.getName() });"+
                "      ApplicationIntegrationFactory.getInstance().registerDeployer(file, (ApplicationDeployer) o);"+
                "    }"+
                "    catch (Throwable t) {"+
                "      LoggerFactory.getInstance().error(t);"+
                "    }"+
                "  }"+
                "}");
    }
}
