package com.talnolio.liverebel.catalina.deploy;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.apache.catalina.Host;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ServerDeployer;

/**
 * For deploying and adding Catalina applications.
 */
public class CatalinaServerDeployer implements ServerDeployer {

  private static final Logger log = LoggerFactory.getInstance();

  private final Reference hostRef;

  public CatalinaServerDeployer(Host host) {
    super();
    hostRef = new WeakReference(host);
  }

  // a new manager is created for each call, only the host is kept (weakly)
  private CatalinaManager getDeployer() throws Exception {
    return new CatalinaManager(hostRef);
  }

  public boolean isDeploySupported() {
    return true;
  }

  /**
   * Renaming is not supported here; null is returned instead.
   */
  public String rename(String newName) {
    return null;
  }

  public void deploy(String path, File file, String virtualHostName) throws Exception {
    if (path == null) {
      throw new IllegalArgumentException("Path must be provided.");
    }
    if (file == null) {
      throw new IllegalArgumentException("File must be provided.");
    }
    // Paths are normalised to start with "/", so "app" and "/app" deploy to the same context path.
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    log.log("Deploying '" + path + "'...");
    String war = file.getPath();
    CatalinaManager deployer = getDeployer();
    if (log.isTraceEnabled()) {
      log.trace("Deploying '" + path + "'... with deployer: " + deployer);
    }
    // Only an IllegalStateException triggers the undeploy; any other exception from deploy
    // propagates without rollback.
    try {
      deployer.deploy(path, war);
      log.log("Deployed: '" + path + "'");
    } catch (IllegalStateException ise) {
      // roll back the failed deployment before rethrowing
      deployer.undeploy(path);
      // The original exception is rethrown unchanged, but if undeploy itself throws, that
      // exception replaces it.
      throw ise;
    }
  }

}
