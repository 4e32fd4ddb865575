/* Stands in for the host agent program itself (a java agent): loads the deploy plugins and applies their processors. */
package com.talnolio.liverebel.hoststub;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;

import javassist.ClassPool;
import javassist.CtClass;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * The host's part of running a plugin. Started with -javaagent:stubs-hosts.jar=PluginClass[,PluginClass...]:
 * for each plugin enabled in the configuration it calls checkDependencies with the system class loader and
 * preinit when that is true; then it applies every registered processor to its class as that class is
 * defined, with the defining loader. As the real host does, it makes Tomcat's servlet context facade a
 * RebelServletContext.
 */
public class HostAgent implements ClassFileTransformer {

  private static final Logger log = LoggerFactory.getInstance();

  private final ThreadLocal<Boolean> busy = new ThreadLocal<Boolean>();

  public static void premain(String args, Instrumentation inst) throws Exception {
    IntegrationFactory.getInstance().addIntegrationProcessor("org.apache.catalina.core.ApplicationContextFacade",
        new JavassistClassBytecodeProcessor() {
          public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
            ctClass.addInterface(cp.get("org.zeroturnaround.javarebel.RebelServletContext"));
          }
        });
    ClassLoader scl = ClassLoader.getSystemClassLoader();
    if (args != null) {
      for (String name : args.split(",")) {
        loadPlugin((Plugin) Class.forName(name.trim(), true, scl).getDeclaredConstructor().newInstance(), scl);
      }
    }
    inst.addTransformer(new HostAgent());
  }

  /** Runs the plugin's checks and preinit as the host does; true when the plugin was started. */
  public static boolean loadPlugin(Plugin plugin, ClassLoader cl) {
    String desc = "Plugin '" + plugin.getName() + "' (" + plugin.getId() + ")";
    if (!org.zeroturnaround.javarebel.ConfigurationFactory.getInstance().isPluginEnabled(plugin.getId())) {
      log.log(desc + " is disabled");
      return false;
    }
    if (!plugin.checkDependencies(cl, classResources(cl))) {
      log.log(desc + " not started: its server was not found");
      return false;
    }
    plugin.preinit();
    log.log(desc + " started");
    return true;
  }

  /** The class files the loader can see, by dotted class name. */
  public static ClassResourceSource classResources(final ClassLoader cl) {
    return new ClassResourceSource() {
      public URL getClassResource(String className) {
        return cl.getResource(className.replace('.', '/') + ".class");
      }
    };
  }

  public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain pd,
      byte[] bytes) {
    if (className == null || busy.get() != null) return null;
    String name = className.replace('/', '.');
    busy.set(Boolean.TRUE);
    try {
      byte[] result = null;
      for (ClassBytecodeProcessor p : IntegrationFactory.getInstance().getProcessors(loader, name)) {
        result = p.process(loader, name, result != null ? result : bytes);
        log.trace("Processed " + name + " with " + p.getClass().getName());
      }
      return result;
    } catch (Throwable t) {
      log.log("Could not process " + name);
      log.error(t);
      return null;
    } finally {
      busy.remove();
    }
  }
}
