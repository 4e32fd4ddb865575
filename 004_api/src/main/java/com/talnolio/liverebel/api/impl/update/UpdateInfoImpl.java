/*
 * Holds the fields of one update reply read from a json-simple JSONObject. UpdateImpl and
 * PausedUpdateImpl read its flags to decide whether to throw Conflict.
 */
package com.talnolio.liverebel.api.impl.update;

import org.json.simple.JSONObject;

public class UpdateInfoImpl {

	private final Long id;
	private final String log;
	private final boolean paused;
	private final boolean canceled;
	private final boolean finished;
	private final boolean warnings;
	private final boolean errors;
	
	public UpdateInfoImpl(JSONObject obj) {
		// The casts expect a Long id and a String log, and a value of another type throws
		// ClassCastException. A missing key leaves the field null.
		this.id = (Long)obj.get("id");
		this.log = (String)obj.get("log");
		// Boolean.TRUE.equals makes each flag false when its key is missing, null or anything
		// other than Boolean true, so an absent flag never throws.
		this.paused = Boolean.TRUE.equals(obj.get("paused"));
		this.canceled = Boolean.TRUE.equals(obj.get("canceled"));
		this.finished = Boolean.TRUE.equals(obj.get("finished"));
		this.warnings = Boolean.TRUE.equals(obj.get("warnings"));
		this.errors = Boolean.TRUE.equals(obj.get("errors"));
	}
	
	public Long getId() {
		return id;
	}
	
	public String getLog() {
		return log;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public boolean isWarnings() {
		return warnings;
	}
	
	public boolean isErrors() {
		return errors;
	}
	
	@Override
	public String toString() {
		return "Update [" + id + "]";
	}
}
