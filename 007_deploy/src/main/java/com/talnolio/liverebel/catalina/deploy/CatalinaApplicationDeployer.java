package com.talnolio.liverebel.catalina.deploy;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.apache.catalina.Context;
import org.zeroturnaround.javarebel.ApplicationDeployer;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * For undeploying Catalina applications.
 */
public class CatalinaApplicationDeployer implements ApplicationDeployer {

  private static final Logger log = LoggerFactory.getInstance();

  /**
   * Holds the host that contains the context; get() returns null once the host has been collected.
   */
  private final Reference hostRef;
  private final String path;

  public CatalinaApplicationDeployer(Context ctx) {
    super();
    // Only the parent host is kept, weakly, so this deployer does not keep the host alive after it
    // is removed.
    hostRef = new WeakReference(ctx.getParent());
    String path = ctx.getPath();
    // the root context has an empty path, use "/" for it
    if ("".equals(path)) {
      path = "/";
    }
    this.path = path;
  }

  // a new manager is created for each call, only the host is kept (weakly)
  private CatalinaManager getDeployer() throws Exception {
    return new CatalinaManager(hostRef);
  }

  public boolean isUndeploySupported() {
    return true;
  }
  
  public void undeploy() throws Exception {
    log.log("Undeploying '" + path + "'...");
    getDeployer().undeploy(path);
    log.log("Undeployed '" + path + "'");
  }

  public String toString() {
    // The host part prints as null once the weak reference has been cleared.
    return "CatalinaApplicationDeployer(" + hostRef.get() + ", " + path + ")";
  }
}
