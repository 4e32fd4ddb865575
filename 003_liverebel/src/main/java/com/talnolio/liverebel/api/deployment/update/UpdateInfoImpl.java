/*
 * Holds a fixed snapshot of an update's state, built either from a JSON object sent by the server
 * or from explicit values. The JSON constructor treats each flag as true only when its field holds
 * Boolean.TRUE, so a missing, null or non-boolean value reads as false. The id and log fields are
 * cast directly and stay null when absent.
 */
package com.talnolio.liverebel.api.deployment.update;

import org.json.simple.JSONObject;

public class UpdateInfoImpl implements UpdateInfo {

  private final Long id;
  private final String log;
  private final boolean paused;
  private final boolean canceled;
  private final boolean finished;
  private final boolean warnings;
  private final boolean errors;

  public UpdateInfoImpl(JSONObject obj) {
    // json-simple parses integral numbers as Long, so this cast works for a numeric id but throws
    // ClassCastException if id arrives as a string.
    id = (Long)obj.get("id");
    log = (String)obj.get("log");
    Object pausedObj = obj.get("paused");
    paused = pausedObj != null && Boolean.TRUE.equals(pausedObj);
    canceled = Boolean.TRUE.equals(obj.get("canceled"));
    finished = Boolean.TRUE.equals(obj.get("finished"));
    warnings = Boolean.TRUE.equals(obj.get("warnings"));
    errors = Boolean.TRUE.equals(obj.get("errors"));
  }

  public UpdateInfoImpl(Long id,
                        String log,
                        boolean paused,
                        boolean canceled,
                        boolean finished,
                        boolean warnings,
                        boolean errors) {
    this.id = id;
    this.log = log;
    this.paused = paused;
    this.canceled = canceled;
    this.finished = finished;
    this.warnings = warnings;
    this.errors = errors;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getLog() {
    return log;
  }

  @Override
  public boolean isPaused() {
    return paused;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public boolean isWarnings() {
    return warnings;
  }

  @Override
  public boolean isErrors() {
    return errors;
  }

  @Override
  public String toString() {
    // The log text is left out, so the output stays one short line however long the log is.
    return "Update [id=" + id + "; paused=" + paused + "; canceled=" + canceled + "; finished=" + finished + "; warnings=" + warnings + "; errors=" + errors + "]";
  }
}
