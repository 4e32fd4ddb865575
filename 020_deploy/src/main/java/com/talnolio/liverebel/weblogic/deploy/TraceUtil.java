/*
 * Writes trace-level dumps of deployment objects: progress objects, events, statuses, targets and
 * modules. Each public method returns at once unless trace logging is on, so callers can invoke
 * them on every step at little cost. Progress objects and events hand their status to the private
 * status dumper. Module lists hand each entry to the single-module dumper, which also prints its
 * parent and children.
 */
package com.talnolio.liverebel.weblogic.deploy;

import java.util.Arrays;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressObject;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

class TraceUtil {

  private static final Logger log = LoggerFactory.getInstance();

  public static void log(ProgressObject progressObject) {
    if (!log.isTraceEnabled()) return;

    log.trace("Progress: " + progressObject);
    log(progressObject.getDeploymentStatus());
    TargetModuleID[] targetModuleIDs = progressObject.getResultTargetModuleIDs();
    log.trace("  Targets: " + Arrays.asList(targetModuleIDs));
  }

  public static void log(Target[] targets) {
    if (!log.isTraceEnabled()) return;
    log.trace("Targets: " + Arrays.asList(targets));
  }

  /**
   * This method has no level check of its own, since it is reached only from methods that have
   * already checked the level.
   */
  private static void log(DeploymentStatus status) {
    log.trace("  Status: " + status);
    log.trace("    Message: " + status.getMessage());
    log.trace("    Action: " + status.getAction());
    log.trace("    Command: " + status.getCommand());
    log.trace("    State: " + status.getState());
  }

  public static void logModules(final ModuleType type, final TargetModuleID[] modules) {
    if (!log.isTraceEnabled()) return;

    log.trace(type + " modules:");
    // A null module array logs only the header line.
    if (modules != null) {
      for (int i = 0; i < modules.length; i++) {
        log(modules[i]);
      }
    }
  }

  public static void log(TargetModuleID module) {
    if (!log.isTraceEnabled()) return;

    log.trace("  Module: " + module);
    // A null module still logs its header line, as "Module: null", before returning.
    if (module == null) return;

    log.trace("    Module id: " + module.getModuleID());
    log.trace("    Web URL: " + module.getWebURL());
    log.trace("    Target: " + module.getTarget());
    TargetModuleID parent = module.getParentTargetModuleID();
    // The parent and children lines are left out when absent rather than printed as null.
    if (parent != null) {
      log.trace("    Parent: " + parent);
    }
    TargetModuleID[] children = module.getChildTargetModuleID();
    if (children != null) {
      log.trace("    Children: " + Arrays.asList(children));
    }
  }

  public static void log(ProgressEvent event) {
    if (!log.isTraceEnabled()) return;

    log.trace("Event: " + event);
    log.trace("  Source: " + event.getSource());
    log(event.getDeploymentStatus());
    log.trace("  Target: " + event.getTargetModuleID());
  }

}
