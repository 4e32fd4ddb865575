/*
 * Builds and sends a request that switches an application to a given version. on and
 * waitForRequestsToFinish store options on this instance and return it for chaining. execute or
 * executeWithPause then sends one PUT with those options and parses the reply into UpdateInfoImpl.
 * executeWithPause wraps the returned id in a PausedUpdateImpl that shares this connection and
 * parser, so the caller can later resume or cancel it.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateImpl implements ConfigurableUpdate {

	private final RestConnection con;
	private final JsonParser parser;
	private final String applicationId;
	private final String versionId;
	/**
	 * Stays null until on is called, and each on call replaces the previous targets rather than
	 * adding to them.
	 */
	private Collection<String> serverIds;
	private Integer requestWaitingTimeoutSeconds;

	public UpdateImpl(RestConnection con, JsonParser parser, String applicationId, String versionId) {
		this.con = con;
		this.parser = parser;
		this.applicationId = applicationId;
		this.versionId = versionId;
	}

	@Override
	public ConfigurableUpdate on(String serverId) {
		// Arrays.asList gives a fixed-size list holding one element.
		this.serverIds = Arrays.asList(serverId);
		return this;
	}

	@Override
	public ConfigurableUpdate on(Collection<String> serverIds) {
		this.serverIds = serverIds;
		return this;
	}

	@Override
	public ConfigurableUpdate waitForRequestsToFinish(int seconds) {
		this.requestWaitingTimeoutSeconds = seconds;
		return this;
	}

	@Override
	public Long execute() {
		return execute(false).getId();
	}

	@Override
	public PausedUpdate executeWithPause() {
		UpdateInfoImpl result = execute(true);
		// A reply with no errors or warnings can still come back unpaused, and then no
		// PausedUpdate is handed out.
		if (!result.isPaused()) {
			throw new Conflict("The update was not paused.");
		}
		return new PausedUpdateImpl(con, parser, result.getId());
	}

	private UpdateInfoImpl execute(boolean pause) {
		String url = "apps/" + this.applicationId + "/switch/" + this.versionId;
		// LinkedHashMap keeps the params in insertion order: serverIds, then the timeout, then
		// pause. serverIds is always put, even when null. The other two keys are only added when
		// set, so a plain execute() with no timeout sends just serverIds.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("serverIds", this.serverIds);
		if (this.requestWaitingTimeoutSeconds != null) {
			params.put("requestWaitingTimeoutSeconds", this.requestWaitingTimeoutSeconds);
		}
		if (pause) {
			params.put("pause", pause);
		}
		String response = con.put(url, params);
		UpdateInfoImpl result = new UpdateInfoImpl(parser.parseJSONObject(response));
		// An unfinished result is returned here, not rejected. executeWithPause checks the paused
		// flag instead.
		if (result.isErrors()) {
			throw new Conflict("Critical error occurred during version update: " + result.getLog());
		}
		if (result.isWarnings()) {
			throw new Conflict("Error occurred during version update: " + result.getLog());
		}
		return result;
	}
}
