/*
 * Pairs a live update context with an UpdateInfo captured when the wrapper is built, so one object
 * can act as the running, pausing and paused views of an update. Every method except
 * getTaskInfoSnapshot forwards to the wrapped UpdateContextImpl. The snapshot is returned as
 * given, so it can lag behind the state that cancel or waitFor report.
 */
package com.talnolio.liverebel.api.deployment.update;

import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;

public class UpdateContextWithUpdateInfoImpl implements UpdateContext,
                                                       RunningUpdate,
                                                       PausingUpdate,
                                                       PausedUpdate {

  private final UpdateContextImpl updateContext;
  /**
   * Set once in the constructor; later proceed, resume or cancel calls never change what
   * getTaskInfoSnapshot returns.
   */
  private final UpdateInfo updateInfoSnapshot;

  public UpdateContextWithUpdateInfoImpl(UpdateContextImpl updateContext,
                                         UpdateInfo updateInfoSnapshot) {
    this.updateContext = updateContext;
    this.updateInfoSnapshot = updateInfoSnapshot;
  }

  @Override
  public Long getId() {
    return updateContext.getId();
  }

  @Override
  public UpdateInfo cancel() {
    return updateContext.cancel();
  }

  @Override
  public UpdateInfo getTaskInfoSnapshot() {
    return updateInfoSnapshot;
  }

  @Override
  public ReleaseTaskResult resume() {
    return updateContext.resume();
  }

  @Override
  public RunningUpdate proceed() {
    return updateContext.proceed();
  }

  @Override
  public PausingUpdate proceedWithPause() {
    return updateContext.proceed();
  }

  @Override
  public PausedUpdate waitForPause() {
    return updateContext.waitForPause();
  }

  @Override
  public UpdateInfo waitFor() {
    return updateContext.waitFor();
  }
}
