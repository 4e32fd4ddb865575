package com.talnolio.liverebel.websphere.deploy.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class DeployedApplicationImplCBP extends JavassistClassBytecodeProcessor {

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        cp.importPackage("java.io");
        cp.importPackage("java.util");
        cp.importPackage("org.zeroturnaround.javarebel");

        // Selects which expression gives the binaries path in the injected code below.
        boolean binarySource = false;
        // Without isSystemApp the injected guard cannot compile, so such classes are skipped.
        try {
            ctClass.getDeclaredField("isSystemApp");
        } catch (NotFoundException e) {
            return;
        }
        // Older versions keep the binaries URL in a field, newer ones in applicationDeployment
        try {
            ctClass.getDeclaredField("binariesURL");
            binarySource = true;
        } catch (NotFoundException e) {
        }
        // Runs before start for non-system apps only. The deployer class is loaded through the
        // AppManagement loader, so it has to be visible there. Any failure, even a missing class,
        // is logged and start goes on.
        CtMethod m3 = ctClass.getDeclaredMethod("start");
        m3.insertBefore("if (!isSystemApp) {" +
                (binarySource ? "  File file = new File(binariesURL);" :
                         "  File file = new File(applicationDeployment.getBinariesURL());")+
                "  try {"+
                "    ClassLoader deployerLoader = com.ibm.websphere.management.application.AppManagement.class.getClassLoader();"+
                "    Class deployerClass = Class.forName(\"com.talnolio.liverebel.websphere.deploy.WebsphereApplicationDeployer\", false, deployerLoader);"+
                "    java.lang.reflect.Constructor c = deployerClass.getDeclaredConstructor(new Class[] { String.class });"+
                "    Object o = c.newInstance(new Object[] { getName() });"+
                "    ApplicationIntegrationFactory.getInstance().registerDeployer(file, (ApplicationDeployer) o);"+
                "  }"+
                "  catch (Throwable t) {"+
                "    LoggerFactory.getInstance().error(t);"+
                "  }"+
                "}");
    }
}
