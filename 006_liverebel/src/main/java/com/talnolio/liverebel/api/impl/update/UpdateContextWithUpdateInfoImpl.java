/*
 * Pairs a shared UpdateContextImpl with the UpdateInfo returned by the call that created it, so
 * one object can act as a running, pausing or paused update. Every action is delegated to the
 * context and fetches fresh state from the server; only getTaskInfoSnapshot returns the stored
 * info, which is never refreshed.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;
import com.talnolio.liverebel.api.update.UpdateContext;
import com.talnolio.liverebel.api.update.UpdateInfo;

public class UpdateContextWithUpdateInfoImpl implements UpdateContext, RunningUpdate, PausingUpdate, PausedUpdate {
	
	private final UpdateContextImpl updateContext;
	private final UpdateInfo updateInfoSnapshot;
	
	public UpdateContextWithUpdateInfoImpl(UpdateContextImpl updateContext, UpdateInfo updateInfoSnapshot) {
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
		// Uses the same proceed request as proceed; the returned wrapper serves both interfaces.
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
