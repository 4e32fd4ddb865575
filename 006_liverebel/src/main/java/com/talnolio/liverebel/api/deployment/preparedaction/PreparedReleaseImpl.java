/*
 * Collects update operations for applications already in a deployment and starts the release
 * through Activation/activateMany. The four public entry points all go through the private
 * start(mode). It first checks that the number of operations marked for pause fits the mode, then
 * serializes the operations, posts them and wraps the returned update info together with a context
 * built from its id. execute and executeWithPause then block on that context, while start and
 * startWithPause return it at once.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperation;
import com.talnolio.liverebel.api.deployment.application.operation.UpdateOperationImpl;
import com.talnolio.liverebel.api.deployment.application.operation.factories.UpdateOperationFactory;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;
import com.talnolio.liverebel.api.impl.update.UpdateContextImpl;
import com.talnolio.liverebel.api.impl.update.UpdateContextWithUpdateInfoImpl;
import com.talnolio.liverebel.api.update.UpdateInfo;
import com.talnolio.liverebel.api.impl.ParamsMap;

import java.util.ArrayList;
import java.util.Collection;

final class PreparedReleaseImpl implements PreparedRelease {

  private final Deployment deployment;
  private final Collection<UpdateOperation> ops = new ArrayList<>();
  private final HttpConnection con;
  private final UpdateOperationFactory updateOperationFactory;
  private final DeploymentOperationsToJsonSerializer jsonSerializer;
  private final UpdateInfoDeserializer updateInfoDeserializer;
  private final UpdateContextImplProvider updateContextImplProvider;

  public PreparedReleaseImpl(Deployment deployment, HttpConnection con,
      DeploymentOperationsToJsonSerializer jsonSerializer,
      UpdateInfoDeserializer updateInfoDeserializer,
      UpdateOperationFactory updateOperationFactory,
      UpdateContextImplProvider updateContextImplProvider) {
    this.deployment = deployment;
    this.con = con;
    this.updateOperationFactory = updateOperationFactory;
    this.jsonSerializer = jsonSerializer;
    this.updateInfoDeserializer = updateInfoDeserializer;
    this.updateContextImplProvider = updateContextImplProvider;
  }

  @Override
  public UpdateOperation update(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("Application id not set");
    }
    // The application must already be in this deployment as the Deployment object knows it. An
    // unknown id throws before any operation is created.
    if (deployment.getApplication(appId) == null) {
      throw new IllegalArgumentException(String.format("Deployment %s does not contain application with id %s", deployment.getName(), appId));
    }
    UpdateOperation op = updateOperationFactory.newOperation(appId);
    ops.add(op);
    return op;
  }

  @Override
  public ReleaseTaskResult execute() {
    // start(mode) returns an UpdateContextWithUpdateInfoImpl, which serves as both RunningUpdate
    // and PausingUpdate. waitFor blocks until the update ends, and its final info becomes the task
    // result.
    RunningUpdate update = start(ReleaseExecutionMode.EXECUTE_UNTIL_FINISH);
    UpdateInfo updateInfo = update.waitFor();
    return TaskResults.newUpdateTaskResult(updateInfo);
  }

  @Override
  public PausedUpdate executeWithPause() {
    PausingUpdate update = start(ReleaseExecutionMode.WAIT_UNTIL_PAUSED);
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

  private UpdateContextWithUpdateInfoImpl start(ReleaseExecutionMode execMode) {
    // Checked first so that a wrong mode fails before the JSON is built or any request is sent.
    checkPauseCount(execMode);

    String json = jsonSerializer.buildJson(ops);

    UpdateInfo updateInfo = runTask(json);
    // The context follows the running update on the server by the id that the activation response
    // reported.
    UpdateContextImpl updateContext = updateContextImplProvider.newUpdateContextImpl(updateInfo.getId());
    return new UpdateContextWithUpdateInfoImpl(updateContext, updateInfo);
  }

  private UpdateInfo runTask(String json) {
    String activateManyResponse = con.post("Activation/activateMany", new ParamsMap().put("json", json));
    return updateInfoDeserializer.getUpdateInfo(activateManyResponse);
  }

  /**
   * The modes differ only in the pause rule that checkPauseCount applies. The request sent is the
   * same for all four.
   */
  private enum ReleaseExecutionMode {
    EXECUTE_UNTIL_FINISH,
    WAIT_UNTIL_PAUSED,
    START_ONLY,
    START_WITH_PAUSE
  }

  /**
   * Pause modes need at least one operation marked for pause, and the other modes need none. For
   * example, with three updates of which one is marked, pauseCounter is 1, so execute and start
   * throw while executeWithPause and startWithPause proceed; with none marked, the reverse holds.
   * With no operations at all the count is 0, so only the two non-pause modes pass.
   */
  private void checkPauseCount(ReleaseExecutionMode execMode) {
    int pauseCounter = getUpdatesToPauseCount();
    if (execMode == ReleaseExecutionMode.WAIT_UNTIL_PAUSED && pauseCounter < 1) {
      throw new IllegalStateException("Can't execute update with pause when none of the " +
          "applications is marked to be updated with pause!");
    }
    if (execMode == ReleaseExecutionMode.EXECUTE_UNTIL_FINISH && pauseCounter > 0) {
      throw new IllegalStateException("Use executeWithPause() instead of execute() if you have " +
          "marked some applications to be updated with pause!");
    }
    if (execMode == ReleaseExecutionMode.START_ONLY && pauseCounter > 0) {
      throw new IllegalStateException("Use startWithPause() instead of start() if you have " +
          "marked some applications to be updated with pause! Otherwise you can't " +
          "wait until update is paused!");
    }
    if (execMode == ReleaseExecutionMode.START_WITH_PAUSE && pauseCounter < 1) {
      throw new IllegalStateException("Can't start update with pause when none of the " +
          "applications is marked to be updated with pause!");
    }
  }

  private int getUpdatesToPauseCount() {
    int pauseCounter = 0;
    for (UpdateOperation op : ops) {
      // The cast reads isPause from UpdateOperationImpl, so each stored operation must be of that
      // type; any other type would throw ClassCastException.
      UpdateOperationImpl opImpl = (UpdateOperationImpl) op;
      if (opImpl.isPause()) {
        pauseCounter++;
      }
    }
    return pauseCounter;
  }
}
