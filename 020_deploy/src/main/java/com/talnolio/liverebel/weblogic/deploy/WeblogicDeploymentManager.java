/*
 * Deploys and undeploys applications on one WebLogic server through the JSR-88 deployment manager
 * it wraps. The constructor creates the deploy directory and looks up the SecurityManager push and
 * pop methods. It registers both directories with DeployDirUtil and then publishes itself as the
 * singleton. Each operation holds the shared deploy lock and pushes the kernel subject before
 * calling the server. It pops the subject in a finally block. Between the two, it resolves this
 * server's target, issues JSR-88 commands and waits on each one with a ProgressHandler, treating a
 * FAILED state as an error.
 */
package com.talnolio.liverebel.weblogic.deploy;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressObject;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ServerDeployer;
import org.zeroturnaround.javarebel.integration.util.DeployDirUtil;
import org.zeroturnaround.javarebel.integration.util.DeployUtil;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

import weblogic.deploy.api.spi.DeploymentOptions;

/**
 * Implements deploy communication with server.
 */
public class WeblogicDeploymentManager implements ServerDeployer {

  private static final Logger log = LoggerFactory.getInstance().prefix("Weblogic-Deploy: ");

  /**
   * These module types are scanned only by the trace dump; undeploy looks up the single type it is
   * given.
   */
  private static final ModuleType[] TYPES = new ModuleType[] {ModuleType.WAR, ModuleType.EAR, ModuleType.EJB,
      ModuleType.CAR, ModuleType.RAR};

  /**
   * Distribute and start wait up to DEFAULT_TIMEOUT, while stop and undeploy use the shorter
   * limits.
   */
  private static final long DEFAULT_TIMEOUT = 5 * 60 * 1000; // 5 min
  private static final long STOP_TIMEOUT = 10 * 1000; //10 s
  private static final long UNDEPLOY_TIMEOUT = 1 * 60 * 1000; // 1 min

  /**
   * Assigned as the last step of a successful constructor, so getInstance throws until then and
   * afterwards returns the most recently built manager.
   */
  private static WeblogicDeploymentManager instance;
  private final weblogic.deploy.api.spi.WebLogicDeploymentManager manager;
  private final String serverName;
  private final File deployDir;
  /**
   * Passed as both subjects to pushSubject and popped afterwards, and used only through
   * reflection.
   */
  private final Object kernelId;
  private final Method pushMethod;
  private final Method popMethod;

  public static WeblogicDeploymentManager getInstance() {
    if (instance == null) throw new IllegalStateException("DeploymentManager not initialized yet.");
    return instance;
  }

  public WeblogicDeploymentManager(weblogic.deploy.api.spi.WebLogicDeploymentManager manager, String serverName,
      String autoDeployDir, String deployDir, Object kernelId)
      throws Exception {
    if (manager == null) throw new IllegalArgumentException("Manager must be provided.");
    if (serverName == null) throw new IllegalArgumentException("Server name must be provided.");
    if (autoDeployDir == null) throw new IllegalArgumentException("Auto deployment directory must be provided.");
    if (kernelId == null) throw new IllegalArgumentException("KernelId must be provided.");

    this.manager = manager;
    this.serverName = serverName;
    this.kernelId = kernelId;
    // A null deployDir fails here with NullPointerException from the File constructor, not with
    // the IllegalArgumentException used above.
    this.deployDir = new File(deployDir);
    // The directory must exist before DeployDirUtil registers it and before deploy copies files
    // into it; if it cannot be created, construction aborts with IOException.
    mkdir(this.deployDir);

    // The WeblogicSecurityManager push and pop methods are looked up by reflection; they are
    // private, so they are made accessible.
    Class securityManagerClass = Class.forName("weblogic.security.service.SecurityManager");
    Class authenticatedSubjectClass = Class.forName("weblogic.security.acl.internal.AuthenticatedSubject");
    pushMethod = securityManagerClass.getDeclaredMethod("pushSubject", new Class[] {authenticatedSubjectClass,
        authenticatedSubjectClass});
    popMethod = securityManagerClass.getDeclaredMethod("popSubject", new Class[] {authenticatedSubjectClass});
    pushMethod.setAccessible(true);
    popMethod.setAccessible(true);

    DeployDirUtil.register(new File(autoDeployDir));
    DeployDirUtil.register(this.deployDir);

    // If pushing the subject fails, the exception escapes and instance stays unset; errors while
    // listing targets or modules are only logged.
    dump();
    instance = this;
  }

  public String toString() {
    return "WeblogicDeploymentManager(" + MiscUtil.identityToString(manager) + ", " + serverName + ", " + deployDir +
        ", " + MiscUtil.identityToString(kernelId) + ")";
  }

  private void dump() throws Exception {
    if (!log.isTraceEnabled()) return;
    
    doBefore(null);
    try {
      // Dump available targets
      Target[] targets = getAllTargets();
      TraceUtil.log(targets);

      // Dump available moduleIDs per type
      for (int i = 0; i < TYPES.length; i++) {
        ModuleType type = TYPES[i];
        TargetModuleID[] modules = manager.getAvailableModules(type, targets);
        TraceUtil.logModules(type, modules);
      }
    } catch (Throwable t) {
      log.error(t);
    } finally {
      doFinally(null);
    }
  }

  public boolean isDeploySupported() {
    return true;
  }

  public String rename(String path) {
    return null;
  }

  public void deploy(final String path, final File file, final String virtualHostName) throws Throwable {
    log.log("Deploying " + file + "...");

    // Copy the file to deployment directory
    synchronized (DeployUtil.LIVEREBEL_DEPLOY_LOCK) {
      // The path becomes the name given to the copy: "/app" becomes "app", and "/" becomes "" and
      // then "root".
      String name = path;
      if (name.startsWith("/")) name = name.substring(1);
      if ("".equals(name)) name = "root";
      final File destFile = DeployUtil.copyFileToDirectory(file, deployDir, name);

      // The copy happens before the subject push, so a failed copy needs no pop.
      doBefore(null);
      // The module IDs returned by distribute are what start launches, so the two must run in this
      // order; a failure or timeout in either propagates after the subject is popped.
      try {
        // Resolve targets
        Target[] targets = getTargets();

        // Distribute
        ProgressObject progressObject = distribute(destFile, targets);

        // Start
        start(progressObject.getResultTargetModuleIDs());
      } finally {
        doFinally(null);
      }
    }
    log.log("Deployed " + file);
  }

  public void undeploy(final ModuleType type, final String id, final File file) throws Exception {
    log.log("Undeploying " + type + " " + id + " (" + file + ")...");

    synchronized (DeployUtil.LIVEREBEL_DEPLOY_LOCK) {
      // Unlike deploy, this passes the file, so it stays marked as a deployment for the whole
      // stop, undeploy and delete sequence.
      doBefore(file);
      try {
        // Resolve targets
        Target[] targets = getTargets();

        // Get moduleID
        TargetModuleID module = getModule(type, targets, id);
        TraceUtil.log(module);

        // Stop
        stop(module);

        // Undeploy
        undeploy(module);

        // Delete the file from server
        DeployDirUtil.delete(file);
      } finally {
        doFinally(file);
      }
    }
    log.log("Undeployed " + id);
  }

  private ProgressObject distribute(File file, Target[] targets) throws Exception {
    log.log("Distributing...");
    DeploymentOptions opts = new DeploymentOptions();
    // Example: server "srv1" and file "app.war" give the application name "srv1_app.war".
    opts.setName(serverName + "_" + file.getName());
    opts.setStageMode("nostage");
    // The null argument is the deployment plan.
    return handle(manager.distribute(targets, file, null, opts));
  }

  private ProgressObject start(TargetModuleID[] targetModuleIDs) throws Exception {
    log.log("Starting...");
    return handle(manager.start(targetModuleIDs));
  }

  private void stop(TargetModuleID module) throws Exception {
    log.log("Stopping...");
    // A stop that does not finish within 10 s is not an error, and undeploy goes ahead; a FAILED
    // stop still throws IllegalStateException from handle.
    try {
      handle(manager.stop(new TargetModuleID[] {module}), STOP_TIMEOUT);
    } catch (TimeoutException e) {
      // ignored
    }
  }

  private ProgressObject undeploy(TargetModuleID module) throws Exception {
    log.log("Undeploying...");
    return handle(manager.undeploy(new TargetModuleID[] {module}), UNDEPLOY_TIMEOUT);
  }

  private Target[] getAllTargets() {
    Target[] result = manager.getTargets();
    // A null or empty target list raises an error instead of being returned.
    if (result != null && result.length != 0) return result;
    throw new IllegalStateException("Could not find targets.");
  }

  private Target[] getTargets() {
    // Only a target whose toString equals serverName plus "/server" matches, e.g. "srv1/server";
    // it is returned as a one-element array.
    String targetName = serverName + "/server";
    Target[] targets = getAllTargets();
    for (int i = 0; i < targets.length; i++) {
      Target target = targets[i];
      if (targetName.equals(target.toString())) {
        return new Target[] {target};
      }
    }
    throw new IllegalStateException("Could not find target for server " + serverName + ".");
  }

  private TargetModuleID getModule(ModuleType type, Target[] targets, String id) throws Exception {
    // A null module list ends in the same IllegalStateException as finding no match.
    TargetModuleID[] modules = manager.getAvailableModules(type, targets);
    if (modules != null) {
      for (int i = 0; i < modules.length; i++) {
        TargetModuleID module = modules[i];
        // Calling equals on id means a module whose id is null never matches.
        if (id.equals(module.getModuleID())) {
          return module;
        }
      }
    }
    throw new IllegalStateException("Could not find " + type + " module " + id);
  }

  private void doBefore(File file) throws Exception {
    // The kernel id is passed as both subjects, and the static method is invoked with a null
    // receiver.
    pushMethod.invoke(null, new Object[] {kernelId, kernelId});
    if (file != null) DeployUtil.markDeployment(file);
  }

  /**
   * Unmarking runs before the pop. Pop failures are logged rather than thrown, so they cannot hide
   * an exception from the operation.
   */
  private void doFinally(File file) {
    if (file != null) DeployUtil.unmarkDeployment(file);
    try {
      popMethod.invoke(null, new Object[] {kernelId});
    } catch (Throwable t) {
      log.errorEcho(t);
    }
  }

  private static ProgressObject handle(ProgressObject progressObject) throws Exception {
    return handle(progressObject, DEFAULT_TIMEOUT);
  }

  private static ProgressObject handle(final ProgressObject progressObject, final long timeout) throws Exception {
    TraceUtil.log(progressObject);
    // waitFor throws TimeoutException if the state stays RUNNING; after that only FAILED is
    // rejected, so any other non-running state counts as success.
    new ProgressHandler().waitFor(progressObject, timeout);
    DeploymentStatus status = progressObject.getDeploymentStatus();
    if (StateType.FAILED.equals(status.getState())) {
      throw new IllegalStateException(status.getMessage());
    }
    return progressObject;
  }

  private static void mkdir(File dir) throws IOException {
    // An existing path is accepted as it is; otherwise mkdirs must succeed, creating any missing
    // parent directories as well.
    if (!dir.exists() && !dir.mkdirs()) {
      throw new IOException("Could not make directory: " + dir);
    }
  }

}
