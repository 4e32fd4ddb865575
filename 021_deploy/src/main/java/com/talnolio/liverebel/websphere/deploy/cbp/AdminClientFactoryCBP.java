package com.talnolio.liverebel.websphere.deploy.cbp;

import com.talnolio.liverebel.websphere.deploy.LocalAdminClient;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class AdminClientFactoryCBP extends JavassistClassBytecodeProcessor {

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        // Only patch factories that lack createNullConnectorClient
        try {
            ctClass.getDeclaredMethod("createNullConnectorClient");
            return;
        } catch (NotFoundException e) {
        }
        // A connector type of "NULL" gives a LocalAdminClient before the original code runs; any
        // other type, or a missing one, falls through unchanged.
        CtMethod method = ctClass.getDeclaredMethod("createAdminClient");
        method.insertBefore("{  String type = (String)$1.get(\"type\");  if (\"NULL\".equals(type)) {    return new "+LocalAdminClient.class.getName()+"();" +
                "  }" +
                "}" );
    }
}
