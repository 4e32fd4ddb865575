/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.deploy.api.spi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

import weblogic.application.ApplicationContextInternal;
import weblogic.application.internal.flow.EarClassLoaderFlow;
import weblogic.management.DomainDir;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.deploy.ApplicationsDirPoller;
import weblogic.security.service.SecurityManager;
import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppModule;

/**
 * The JSR-88 deployment manager of the one server (its one target, "NAME/server"): the modules distributed
 * to it and their states. Each operation needs the caller to run as a subject, checks its input at once and
 * does its work in the background, reporting through its ProgressObject.
 */
public class WebLogicDeploymentManager {

  private final ServerTarget target;
  private final HttpServer httpServer;
  private final Map<String, Module> modules = new LinkedHashMap<String, Module>();
  private final List<String> history = new ArrayList<String>();

  public WebLogicDeploymentManager(String serverName, HttpServer httpServer) {
    this.target = new ServerTarget(serverName);
    this.httpServer = httpServer;
  }

  /**
   * This stub only ever lists the one server it was made for, whereas a real WebLogic domain's
   * deployment manager can return several targets, such as each of its servers and clusters.
   */
  public Target[] getTargets() {
    return new Target[] {target};
  }

  public synchronized TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets) {
    checkSubject();
    List<TargetModuleID> result = new ArrayList<TargetModuleID>();
    for (Module m : modules.values()) {
      if (m.type.equals(type) && contains(targets, m.getTarget())) result.add(m);
    }
    return result.toArray(new TargetModuleID[result.size()]);
  }

  public ProgressObject distribute(Target[] targets, final File file, File plan, final DeploymentOptions opts) {
    checkSubject();
    // Only that one server target is accepted here, so any other target array fails at once; a
    // real WebLogic manager accepts any of the domain's targets.
    if (targets.length != 1 || targets[0] != target) throw new IllegalArgumentException("Unknown targets");
    final String id = opts.getName() != null ? opts.getName() : file.getName();
    final ModuleType type = file.getName().endsWith(".ear") ? ModuleType.EAR : ModuleType.WAR;
    return run(CommandType.DISTRIBUTE, new Op() {
      public List<Module> run() throws IOException {
        synchronized (WebLogicDeploymentManager.this) {
          if (modules.containsKey(id)) throw new IllegalStateException("Application " + id + " already exists");
        }
        File path = file;
        if (!"nostage".equals(opts.getStageMode())) {
          File stage = new File(DomainDir.getPathRelativeServerDir(target.getName(), "stage/" + id));
          stage.mkdirs();
          path = new File(stage, file.getName());
          Files.copy(file.toPath(), path.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Module m = new Module(id, type, path);
        synchronized (WebLogicDeploymentManager.this) {
          modules.put(id, m);
        }
        return record("distribute " + id + " (" + opts.getStageMode() + ")", m);
      }
    });
  }

  public ProgressObject start(final TargetModuleID[] ids) {
    checkSubject();
    return run(CommandType.START, new Op() {
      public List<Module> run() {
        List<Module> result = new ArrayList<Module>();
        for (Module m : find(ids)) {
          if (m.type.equals(ModuleType.EAR)) {
            new EarClassLoaderFlow(new ApplicationContextInternal(m.id, m.file.getPath())).prepare();
          } else {
            new WebAppModule(new AppDeploymentMBean(m.id, false), m.file.getPath(), httpServer).registerWebApp();
          }
          m.running = true;
          result.addAll(record("start " + m.id, m));
        }
        return result;
      }
    });
  }

  public ProgressObject stop(final TargetModuleID[] ids) {
    checkSubject();
    return run(CommandType.STOP, new Op() {
      public List<Module> run() {
        List<Module> result = new ArrayList<Module>();
        for (Module m : find(ids)) {
          httpServer.removeWebApp(m.id);
          m.running = false;
          result.addAll(record("stop " + m.id, m));
        }
        return result;
      }
    });
  }

  /** Removes stopped modules; the apps folder poller is asked whether the module's archive is its own. */
  public ProgressObject undeploy(final TargetModuleID[] ids) {
    checkSubject();
    return run(CommandType.UNDEPLOY, new Op() {
      public List<Module> run() throws IOException {
        List<Module> result = new ArrayList<Module>();
        for (Module m : find(ids)) {
          if (m.running) throw new IllegalStateException("Application " + m.id + " is running");
          boolean polled = ApplicationsDirPoller.isInAppsDir(m.file.getParentFile(), m.file);
          synchronized (WebLogicDeploymentManager.this) {
            modules.remove(m.id);
          }
          result.addAll(record("undeploy " + m.id + " (apps dir poller's own: " + polled + ")", m));
        }
        return result;
      }
    });
  }

  /** What the manager did, in order, and the modules it has now with their states. */
  public synchronized String describe() {
    StringBuilder sb = new StringBuilder(history.toString()).append(" modules:");
    for (Module m : modules.values()) sb.append(' ').append(m.id).append(m.running ? " (running)" : " (prepared)");
    return sb.toString();
  }

  private synchronized List<Module> record(String event, Module m) {
    history.add(event);
    List<Module> result = new ArrayList<Module>();
    result.add(m);
    return result;
  }

  private synchronized List<Module> find(TargetModuleID[] ids) {
    List<Module> result = new ArrayList<Module>();
    for (TargetModuleID id : ids) {
      Module m = modules.get(id.getModuleID());
      if (m == null) throw new IllegalStateException("No module " + id.getModuleID());
      result.add(m);
    }
    return result;
  }

  private static boolean contains(Target[] targets, Target t) {
    for (Target x : targets) {
      if (x == t) return true;
    }
    return false;
  }

  private static void checkSubject() {
    if (SecurityManager.getCurrentSubject() == null) throw new SecurityException("No subject to run as");
  }

  private interface Op {
    List<Module> run() throws Exception;
  }

  private ProgressObject run(final CommandType command, final Op op) {
    final Progress progress = new Progress(command);
    new Thread("deploy-" + command) {
      public void run() {
        try {
          List<Module> done = op.run();
          progress.finish(StateType.COMPLETED, command + " completed", done.toArray(new TargetModuleID[done.size()]));
        } catch (Throwable t) {
          progress.finish(StateType.FAILED, command + " failed: " + t.getMessage(), new TargetModuleID[0]);
        }
      }
    }.start();
    return progress;
  }

  private static class ServerTarget implements Target {
    private final String name;

    ServerTarget(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return "server";
    }

    public String toString() {
      return name + "/server";
    }
  }

  private class Module implements TargetModuleID {
    final String id;
    final ModuleType type;
    final File file;
    volatile boolean running;

    Module(String id, ModuleType type, File file) {
      this.id = id;
      this.type = type;
      this.file = file;
    }

    public Target getTarget() {
      return target;
    }

    public String getModuleID() {
      return id;
    }

    public String getWebURL() {
      return type.equals(ModuleType.WAR) ? "/" + id : null;
    }

    public TargetModuleID getParentTargetModuleID() {
      return null;
    }

    public TargetModuleID[] getChildTargetModuleID() {
      return null;
    }

    public String toString() {
      return id + " on " + target;
    }
  }

  private static class Status implements DeploymentStatus {
    final CommandType command;
    final StateType state;
    final String message;

    Status(CommandType command, StateType state, String message) {
      this.command = command;
      this.state = state;
      this.message = message;
    }

    public StateType getState() {
      return state;
    }

    public CommandType getCommand() {
      return command;
    }

    public ActionType getAction() {
      return ActionType.EXECUTE;
    }

    public String getMessage() {
      return message;
    }

    public boolean isCompleted() {
      return state == StateType.COMPLETED;
    }

    public boolean isFailed() {
      return state == StateType.FAILED;
    }

    public boolean isRunning() {
      return state == StateType.RUNNING;
    }

    public String toString() {
      return command + " " + state;
    }
  }

  private static class Progress implements ProgressObject {
    private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();
    private volatile Status status;
    private volatile TargetModuleID[] result = new TargetModuleID[0];

    Progress(CommandType command) {
      status = new Status(command, StateType.RUNNING, command + " running");
    }

    void finish(StateType state, String message, TargetModuleID[] ids) {
      List<ProgressListener> ls;
      synchronized (this) {
        result = ids;
        status = new Status(status.command, state, message);
        ls = new ArrayList<ProgressListener>(listeners);
      }
      for (ProgressListener l : ls) {
        l.handleProgressEvent(new ProgressEvent(this, ids.length > 0 ? ids[0] : null, status));
      }
    }

    public DeploymentStatus getDeploymentStatus() {
      return status;
    }

    public TargetModuleID[] getResultTargetModuleIDs() {
      return result;
    }

    public ClientConfiguration getClientConfiguration(TargetModuleID id) {
      return null;
    }

    public boolean isCancelSupported() {
      return false;
    }

    public void cancel() throws javax.enterprise.deploy.spi.exceptions.OperationUnsupportedException {
      throw new javax.enterprise.deploy.spi.exceptions.OperationUnsupportedException("cancel");
    }

    public boolean isStopSupported() {
      return false;
    }

    public void stop() throws javax.enterprise.deploy.spi.exceptions.OperationUnsupportedException {
      throw new javax.enterprise.deploy.spi.exceptions.OperationUnsupportedException("stop");
    }

    public synchronized void addProgressListener(ProgressListener l) {
      listeners.add(l);
    }

    public synchronized void removeProgressListener(ProgressListener l) {
      listeners.remove(l);
    }

    public String toString() {
      return "ProgressObject(" + status + ")";
    }
  }
}
