package com.talnolio.liverebel.websphere.deploy.cbp;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.ServerDeployer;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class WSWebContainerCBP extends JavassistClassBytecodeProcessor {

    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        cp.importPackage("java.util");
        cp.importPackage("org.zeroturnaround.javarebel");
        cp.importPackage("com.ibm.websphere.channel.framework");

        CtMethod m1 = ctClass.getDeclaredMethod("startChains");
        // This local is shared by the inserted prologue and the replaced call below. The prologue
        // leaves it null if the deployer cannot be created, and then only roots are registered.
        m1.addLocalVariable("__serverDeployer", cp.get(ServerDeployer.class.getName()));
        m1.insertBefore("{"+
                "  __serverDeployer = null;"+
                "  try {"+
                "    ClassLoader deployerLoader = com.ibm.websphere.management.application.AppManagement.class.getClassLoader();"+
                "    Class deployerClass = Class.forName(\"com.talnolio.liverebel.websphere.deploy.WebsphereServerDeployer\", false, deployerLoader);"+
                "    __serverDeployer = ("+ServerDeployer.class.getName()+") deployerClass.newInstance();"+
                "  }"+
                "  catch(Throwable t) {"+
                "    LoggerFactory.getInstance().error(t);"+
                "  }"+
                "}");

        // The simple name tells the two container layouts apart: WSWebContainer uses
        // VirtualHostImpl, any other name uses the wswebcontainer VirtualHost.
        final boolean isWas7 = "WSWebContainer".equals(ctClass.getSimpleName());
        final String virtualHostClass = isWas7 ?
                "com.ibm.ws.webcontainer.VirtualHostImpl" :
                "com.ibm.ws.wswebcontainer.VirtualHost";

        // Register roots and hosts for every inbound web chain before the chains are started
        m1.instrument(new ExprEditor() {
            // Each startChainsByAcceptorID call in startChains is wrapped. Every chain is
            // registered first, and $proceed then makes the original call with the same target and
            // arguments.
            public void edit(MethodCall m) throws CannotCompileException {
                // A chain counts only if it is inbound, has a WCC_ and an HTTP_ channel, and has a
                // TCP_ port. SSL_ makes it https. A virtual host alias matches when its port is
                // the same and its hostname is the same, with both null also matching. A "*"
                // hostname is registered as null. Port "9080" gives registerRoot(vhost, "http", h,
                // 9080); a port that is not a number makes parseInt throw, and that is not caught
                // here.
                if ("startChainsByAcceptorID".equals(m.getMethodName())) {
                    m.replace(
                            "{"+
                            "  ChainGroupData cd = $0.getChainGroup(\"com.ibm.ws.runtime.WebContainerImpl\");"+
                            "  ChainData[] chains = cd.getChains();"+
                            "  for (int i = 0; i < chains.length; i++) {"+
                            "    com.ibm.websphere.channel.framework.ChainData chain = chains[i];"+
                            "    if (chain.getType() != FlowType.INBOUND)"+
                            "      continue;"+
                            "    String port = null;"+
                            "    String hostname = null;"+
                            "    boolean isWebChannel = false;"+
                            "    boolean isHttp = false;"+
                            "    boolean isSsl = false;"+
                            "    ChannelData[] channels = chain.getChannelList();"+
                            "    for (int j = 0; j < channels.length; j++) {"+
                            "      ChannelData channel = channels[j];"+
                            "      String name = channel.getName();"+
                            "      if (name.startsWith(\"WCC_\")) {"+
                            "        isWebChannel = true;"+
                            "      }"+
                            "      else if (name.startsWith(\"HTTP_\")) {"+
                            "        isHttp = true;"+
                            "      }"+
                            "      else if (name.startsWith(\"SSL_\")) {"+
                            "        isSsl = true;"+
                            "      }"+
                            "      else if (name.startsWith(\"TCP_\")) {"+
                            "        port = (String) channel.getPropertyBag().get(\"port\");"+
                            "        hostname = (String) channel.getPropertyBag().get(\"hostname\");"+
                            "      }"+
                            "    }"+
                            "    if (port != null && isWebChannel && isHttp) {"+
                            "      for (Iterator it = virtualHostMap.values().iterator(); it.hasNext(); ) {"+
                            "        "+virtualHostClass+" vhost = ("+virtualHostClass+") it.next();"+
                            "        com.ibm.ws.http.Alias[] aliases = vhost.getVirtualHostConfig().getAliases();"+
                            "        for (int j = 0; j < aliases.length; j++) {"+
                            "          if (port.equals(aliases[j].getPort()) && ((hostname == null && aliases[j].getHostname() == null) || (hostname != null && hostname.equals(aliases[j].getHostname())))) {"+
                            "            String h = hostname;"+
                            "            if (\"*\".equals(h))"+
                            "              h = null;"+
                            "            String protocol = isSsl ? \"https\" : \"http\";"+
                            "            HostIntegrationFactory.getInstance().registerRoot(vhost, protocol, h, Integer.parseInt(port));"+
                            "            if (__serverDeployer != null) {"+
                            "              HostIntegrationFactory.getInstance().registerHost(vhost, __serverDeployer);"+
                            "            }"+
                            "          }"+
                            "        }"+
                            "      }"+
                            "    }"+
                            "  }"+
                            "  $proceed($$);"+
                            "}");
                }
            }
        });
    }
}
