package com.talnolio.liverebel.catalina.deploy;

import java.io.File;
import java.lang.ref.Reference;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.startup.ExpandWar;
import org.apache.catalina.util.ContextName;

/**
 * Adds and removes contexts on one host, as the host's own configuration does for an archive in its
 * application folder. Context names follow Tomcat's rules: "/" is ROOT.
 */
public class CatalinaManager {

  private final Reference hostRef;

  public CatalinaManager(Reference hostRef) {
    this.hostRef = hostRef;
  }

  /**
   * Adds a context with the archive (or folder) as its document base; the host starts it. Throws
   * IllegalStateException when the context does not start; the host throws IllegalArgumentException for a name
   * in use.
   */
  public void deploy(String path, String warPath) throws Exception {
    Host host = getHost();
    ContextName cn = new ContextName(path, null);
    String contextClass = "org.apache.catalina.core.StandardContext";
    String configClass = "org.apache.catalina.startup.ContextConfig";
    if (host instanceof StandardHost) {
      contextClass = ((StandardHost) host).getContextClass();
      configClass = ((StandardHost) host).getConfigClass();
    }
    ClassLoader cl = host.getClass().getClassLoader();
    Context context = (Context) Class.forName(contextClass, true, cl).getDeclaredConstructor().newInstance();
    context.setName(cn.getName());
    context.setPath(cn.getPath());
    context.setWebappVersion(cn.getVersion());
    context.setDocBase(warPath);
    context.addLifecycleListener(
        (LifecycleListener) Class.forName(configClass, true, cl).getDeclaredConstructor().newInstance());
    host.addChild(context);
    if (!context.getState().isAvailable()) {
      host.removeChild(context);
      throw new IllegalStateException("Context " + cn.getDisplayName() + " did not start: " + context.getState());
    }
  }

  /** Stops and removes the context at the path, and the folder the host unpacked its archive into. */
  public void undeploy(String path) throws Exception {
    Host host = getHost();
    ContextName cn = new ContextName(path, null);
    Container context = host.findChild(cn.getName());
    if (context == null) {
      throw new IllegalArgumentException("No context " + cn.getDisplayName() + " on " + host.getName());
    }
    host.removeChild(context);
    File unpacked = new File(host.getAppBaseFile(), cn.getBaseName());
    if (new File(unpacked, "META-INF/war-tracker").isFile()) {
      ExpandWar.delete(unpacked);
    }
  }

  private Host getHost() {
    Host host = (Host) hostRef.get();
    if (host == null) throw new IllegalStateException("The host is gone.");
    return host;
  }

  public String toString() {
    return "CatalinaManager(" + hostRef.get() + ")";
  }
}
