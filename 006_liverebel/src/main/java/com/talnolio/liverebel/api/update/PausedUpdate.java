/*
 * A paused update can resume with a task result, proceed into a RunningUpdate, or proceed to a
 * PausingUpdate, which may throw Conflict.
 */
package com.talnolio.liverebel.api.update;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;

public interface PausedUpdate extends UpdateContext {

    ReleaseTaskResult resume();

    RunningUpdate proceed();

    PausingUpdate proceedWithPause() throws Conflict;
}
