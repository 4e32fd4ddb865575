/*
 * Collects update operations for applications of one deployment, then submits them all in a single
 * activation request and wraps the returned update info. The four public entry points share one
 * private start routine. That routine checks the pause markings against the chosen mode,
 * serializes the collected operations to JSON, posts them and builds an update context from the
 * returned id. execute and executeWithPause then block on that context, while the two start
 * methods return it at once.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperation;
import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperationImpl;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UpdateOperationFactory;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.deployment.update.PausedUpdate;
import com.talnolio.liverebel.api.deployment.update.PausingUpdate;
import com.talnolio.liverebel.api.deployment.update.RunningUpdate;
import com.talnolio.liverebel.api.deployment.update.UpdateContextImpl;
import com.talnolio.liverebel.api.deployment.update.UpdateContextWithUpdateInfoImpl;
import com.talnolio.liverebel.api.deployment.update.UpdateInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;

import java.util.ArrayList;
import java.util.Collection;

final class PreparedReleaseImpl implements PreparedRelease {
  private final Deployment deployment;
  /**
   * Operations build up in call order and nothing here removes them. Each start call serializes
   * the whole list, so starting twice sends the same operations again.
   */
  private final Collection<UpdateOperation> ops = new ArrayList<UpdateOperation>();

  private final HttpConnection con;
  private final UpdateOperationFactory updateOperationFactory;
  private final DeploymentOperationsToJsonSerializer jsonSerializer;
  private final UpdateInfoDeserializer updateInfoDeserializer;
  private final UpdateContextImplProvider updateContextImplProvider;

  public PreparedReleaseImpl(final Deployment deployment,
                             final HttpConnection con,
                             final DeploymentOperationsToJsonSerializer jsonSerializer,
                             final UpdateInfoDeserializer updateInfoDeserializer,
                             final UpdateOperationFactory updateOperationFactory,
                             final UpdateContextImplProvider updateContextImplProvider) {
    this.deployment = deployment;
    this.con = con;
    this.updateOperationFactory = updateOperationFactory;
    this.jsonSerializer = jsonSerializer;
    this.updateInfoDeserializer = updateInfoDeserializer;
    this.updateContextImplProvider = updateContextImplProvider;
  }

  @Override
  public UpdateOperation update(final String appId) {
    // A null id is rejected before the lookup, and an id the deployment does not contain is
    // rejected as well, so neither case creates or stores an operation.
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    } else if (deployment.getApplication(appId) == null) {
      throw new IllegalArgumentException(String.format("Deployment does not contain application with id %s", appId));
    }

    // The same object is stored and returned, so changes the caller makes to it before starting
    // are seen when start serializes the list.
    final UpdateOperation op = updateOperationFactory.newOperation(appId);
    ops.add(op);
    return op;
  }

  @Override
  public ReleaseTaskResult execute() {
    final RunningUpdate update = start(ReleaseExecutionMode.EXECUTE_UNTIL_FINISH);
    // Blocks until the update finishes, then turns its final update info into the task result.
    final UpdateInfo updateInfo = update.waitFor();

    return TaskResults.newUpdateTaskResult(updateInfo);
  }

  @Override
  public PausedUpdate executeWithPause() {
    final PausingUpdate update = start(ReleaseExecutionMode.WAIT_UNTIL_PAUSED);
    return update.waitForPause();
  }

  @Override
  public RunningUpdate start() {
    return start(ReleaseExecutionMode.START_ONLY);
  }

  @Override
  public PausingUpdate startWithPause() {
    return start(ReleaseExecutionMode.START_WITH_PAUSE);
  }
  /**
   * Selects which pause rule checkPauseCount enforces and whether the public method waits
   * afterwards.
   */
  private enum ReleaseExecutionMode {
    EXECUTE_UNTIL_FINISH,
    WAIT_UNTIL_PAUSED,
    START_ONLY,
    START_WITH_PAUSE
  }

  /**
   * The returned object is used as both a RunningUpdate and a PausingUpdate, so it serves all four
   * callers. The pause check runs before anything is serialized or sent, so a rejected mode makes
   * no request.
   */
  private UpdateContextWithUpdateInfoImpl start(ReleaseExecutionMode execMode) {
    checkPauseCount(execMode);

    final String json = jsonSerializer.buildJson(ops);
    final UpdateInfo updateInfo = runTask(json);
    final UpdateContextImpl updateContext = updateContextImplProvider.newUpdateContextImpl(updateInfo.getId());

    return new UpdateContextWithUpdateInfoImpl(updateContext, updateInfo);
  }

  private UpdateInfo runTask(final String json) {
    // One POST carries every operation as a single json parameter. The response text is parsed
    // into the update info whose id identifies the started update.
    final String activateManyResponse = con.post("Activation/activateMany", new ParamsMap().put("json", json));
    return updateInfoDeserializer.getUpdateInfo(activateManyResponse);
  }

  /**
   * The two pause modes need at least one marked operation, and the two plain modes need none. For
   * example, with three operations of which one is marked, the count is 1, so execute() and
   * start() throw while executeWithPause() and startWithPause() proceed. With no operations the
   * count is 0 and only the plain modes pass.
   */
  private void checkPauseCount(ReleaseExecutionMode execMode) {
    final int pauseCounter = getUpdatesToPauseCount();
    if (execMode == ReleaseExecutionMode.WAIT_UNTIL_PAUSED && pauseCounter < 1) {
      throw new IllegalStateException("Can't execute update with pause when none of the applications is marked " +
        "to be updated with pause!");
    } else if (execMode == ReleaseExecutionMode.EXECUTE_UNTIL_FINISH && pauseCounter > 0) {
      throw new IllegalStateException("Use executeWithPause() instead of execute() if you have marked some " +
        "applications to be updated with pause!");
    } else if (execMode == ReleaseExecutionMode.START_ONLY && pauseCounter > 0) {
      throw new IllegalStateException("Use startWithPause() instead of start() if you have marked some " +
        "applications to be updated with pause! Otherwise you can't wait until update is paused!");
    } else if (execMode == ReleaseExecutionMode.START_WITH_PAUSE && pauseCounter < 1) {
      throw new IllegalStateException("Can't start update with pause when none of the applications is " +
        "marked to be updated with pause!");
    }
  }

  private int getUpdatesToPauseCount() {
    int pauseCounter = 0;
    for (UpdateOperation op : ops) {
      // Every stored operation must be an UpdateOperationImpl; any other implementation makes this
      // cast throw ClassCastException.
      UpdateOperationImpl opImpl = (UpdateOperationImpl) op;
      if (opImpl.isPause()) {
        pauseCounter++;
      }
    }
    return pauseCounter;
  }
}
