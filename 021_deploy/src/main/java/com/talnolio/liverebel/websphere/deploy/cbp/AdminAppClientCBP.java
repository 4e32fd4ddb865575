package com.talnolio.liverebel.websphere.deploy.cbp;

import com.talnolio.liverebel.websphere.deploy.DeployHelperFactory;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class AdminAppClientCBP extends JavassistClassBytecodeProcessor {

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        if (!DeployHelperFactory.isDeployLoader(cl)) {
            return;
        }
        // Every call to warnIfConnected returns at once, so its body never runs in the deploy
        // tool.
        CtMethod method = ctClass.getDeclaredMethod("warnIfConnected");
        method.insertBefore( "{  return;}" );
    }
}
