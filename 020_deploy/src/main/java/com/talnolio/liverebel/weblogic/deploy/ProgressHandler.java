/*
 * Blocks a caller until a deployment progress object leaves the RUNNING state or a timeout passes.
 * waitFor registers the handler as a listener and waits on the handler's own monitor.
 * handleProgressEvent sets the shared finished flag and wakes it. Both methods synchronize on the
 * handler, and wait releases that lock so events can get in. The flag is never reset, so one
 * instance serves one wait.
 */
package com.talnolio.liverebel.weblogic.deploy;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

class ProgressHandler implements ProgressListener {

  private static final Logger log = LoggerFactory.getInstance().prefix("ProgressHandler: ");

  private boolean finished;

  public synchronized void waitFor(ProgressObject progressObject, long timeout) throws InterruptedException, TimeoutException {
    progressObject.addProgressListener(this);
    try {
      // Any state other than RUNNING counts as finished, so a completed or failed operation
      // returns without waiting.
      if (checkFinished(progressObject.getDeploymentStatus())) {
        return;
      }
      long start = System.currentTimeMillis();
      long end = start + timeout;
      long remains;
      // remains is recomputed after each wakeup: with a 5000 ms timeout and a wakeup at 1200 ms,
      // the next wait lasts about 3800 ms.
      while ((remains = end - System.currentTimeMillis()) > 0) {
        // Waiting
        if (log.isEnabled()) log.log("Waiting for up to " + remains + " ms...");
        wait(remains);

        // Checking finished state (spurious wakeup protection)
        if (finished) {
          if (log.isEnabled()) log.log("Finished in " + (System.currentTimeMillis() - start) + " ms");
          return;
        }
      }
      // Marking finished on timeout makes events that arrive later log and return without
      // notifying.
      finished = true;
      log.log("Timeout!");
      throw new TimeoutException("Timeout reached (" + timeout + " ms)");
    } finally {
      try {
        progressObject.removeProgressListener(this);
      } catch (Throwable t) {
        log.errorEcho(t);
      }
    }
  }

  public synchronized void handleProgressEvent(ProgressEvent event) {
    TraceUtil.log(event);
    if (finished) {
      log.log("Already finished!");
      return;
    }
    if (checkFinished(event.getDeploymentStatus())) {
      finished = true;
      notifyAll();
    }
  }

  private static boolean checkFinished(final DeploymentStatus status) {
    return !StateType.RUNNING.equals(status.getState());
  }
}
