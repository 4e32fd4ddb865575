/*
 * Drives an update on the server by its id, sending cancel, proceed and wait requests over the
 * HTTP connection and parsing each reply into an UpdateInfo. Which parser is used depends on the
 * public constructor chosen, and read picks the JSON parser when present, otherwise the Gson one.
 * Each public method checks the returned state and throws Conflict when the update did not reach
 * the expected state.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;
import com.talnolio.liverebel.api.update.UpdateInfo;

public class UpdateContextImpl {
	
	private final HttpConnection con;
	private final JsonParser jsonParser;
	private final GsonParser gsonParser;
	private final Long id;
	
	public UpdateContextImpl(HttpConnection con, JsonParser parser, Long id) {
		this(con, parser, null, id);
	}

	public UpdateContextImpl(HttpConnection con, GsonParser parser, Long id) {
		this(con, null, parser, id);
	}

	private UpdateContextImpl(HttpConnection con, JsonParser jsonParser, GsonParser gsonParser, Long id) {
		this.con = con;
		this.id = id;
		this.jsonParser = jsonParser;
		this.gsonParser = gsonParser;
		// At least one parser must be given; passing a null parser to either public constructor
		// fails here.
		if ((jsonParser == null) && (gsonParser == null)) {
			throw new IllegalArgumentException("Parser is required");
		}
	}

	public Long getId() {
        return id;
    }

	public UpdateInfo cancel() {
		// The cancel reply must show the update both finished and canceled; finished alone is
		// reported as not canceled.
		UpdateInfo info = read(con.put("updates/"+id+"/cancel"));
		if (!info.isFinished()) {
			throw new Conflict("Update was not finished.");
		}
		if (!info.isCanceled()) {
			throw new Conflict("Update was not canceled.");
		}
		return info;
	}
	
	public UpdateInfo waitFor() {
		UpdateInfo info = waitForInternal();
		if (!info.isFinished()) {
			// A paused update gets its own message so callers can tell it apart from one still
			// running.
			if (info.isPaused()) {
				throw new Conflict("Update is paused not finished!");
			}
			throw new Conflict("Update is not finished.");
		}
		return info;
	}

	public PausedUpdate waitForPause() {
		UpdateInfo info = waitForPauseInternal();
		if (info.isPaused() != true) {
			throw new Conflict("Update is not paused.");
		}
		return new UpdateContextWithUpdateInfoImpl(this, info);
	}
	
	/**
	 * Sends proceed, then blocks on waitFor, and checks that both replies refer to the same update
	 * before wrapping the final info as a task result. The proceed wrapper's id comes from this
	 * context, so the check compares it with the id returned by the wait call.
	 */
	public ReleaseTaskResult resume() {
		 RunningUpdate job = proceed();
		 UpdateInfo updateInfo = waitForInternal();
		 Long jobId = job.getId();
		 Long updateInfoId = updateInfo.getId();
		 if (!jobId.equals(updateInfoId)) {
			 throw new IllegalStateException("Expected that proceed returns the same"
						 + " id as waitForInternal(). Id from proceed: " + jobId + "; "
						 + "updateInfo.id: " + updateInfoId);
		 }
		 return TaskResults.newUpdateTaskResult(updateInfo);
	}

	public UpdateContextWithUpdateInfoImpl proceed() {
		UpdateInfo info = read(con.put("updates/"+id+"/proceed"));
		if (info.isPaused()) {
			throw new Conflict("Update is still paused.");
		}
		return new UpdateContextWithUpdateInfoImpl(this, info);
	}

	private UpdateInfo waitForInternal() {
		return read(con.post("updates/"+id+"/waitFor"));
	}
	
	private UpdateInfo waitForPauseInternal() {
		return read(con.post("updates/"+id+"/waitForPause"));
	}

	private UpdateInfo read(String response) {
		if (jsonParser != null) {
			return UpdateInfoHelper.getUpdateInfo(response, jsonParser);
		} else {
			return UpdateInfoHelper.getUpdateInfo(response, gsonParser);
		}
	}
}
