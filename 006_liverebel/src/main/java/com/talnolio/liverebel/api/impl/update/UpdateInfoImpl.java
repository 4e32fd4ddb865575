/*
 * Immutable snapshot of an update task's state. It is built either from a parsed JSON object or
 * from explicit values, and it only reports the flags it holds.
 */
package com.talnolio.liverebel.api.impl.update;

import org.json.simple.JSONObject;
import com.talnolio.liverebel.api.update.UpdateInfo;

public class UpdateInfoImpl implements UpdateInfo
{
  private final Long id;
  private final String log;
  private final boolean paused;
  private final boolean canceled;
  private final boolean finished;
  private final boolean warnings;
  private final boolean errors;

  public UpdateInfoImpl(JSONObject obj)
  {
    // Missing keys give a null id or log. The casts expect json-simple's Long and String values,
    // and any other type throws ClassCastException.
    this.id = (Long) obj.get("id");
    this.log = (String) obj.get("log");

    Object pausedObj = obj.get("paused");
    // Each flag is true only when its value is exactly Boolean.TRUE. A missing key, a null or a
    // string such as "true" reads as false.
    this.paused = (pausedObj != null) && Boolean.TRUE.equals(pausedObj);
    this.canceled = Boolean.TRUE.equals(obj.get("canceled"));

    this.finished = Boolean.TRUE.equals(obj.get("finished"));
    this.warnings = Boolean.TRUE.equals(obj.get("warnings"));
    this.errors = Boolean.TRUE.equals(obj.get("errors"));
  }

  /**
   * Stores the given values as they are, without validating them.
   */
  public UpdateInfoImpl(Long id, String log, boolean paused, boolean canceled, boolean finished, boolean warnings, boolean errors)
  {
    this.id = id;
    this.log = log;
    this.paused = paused;
    this.canceled = canceled;
    this.finished = finished;
    this.warnings = warnings;
    this.errors = errors;
  }

  public Long getId()
  {
    return id;
  }

  public String getLog()
  {
    return log;
  }

  @Override
  public boolean isPaused()
  {
    return this.paused;
  }

  public boolean isCanceled()
  {
    return this.canceled;
  }

  public boolean isFinished()
  {
    return this.finished;
  }

  public boolean isWarnings()
  {
    return this.warnings;
  }

  public boolean isErrors()
  {
    return this.errors;
  }

  @Override
  public String toString()
  {
    return "Update [id=" + this.id + "; paused=" + this.paused + "; canceled=" + this.canceled + "; finished=" + this.finished + "; warnings=" + this.warnings + "; errors=" + this.errors + "]";
  }
}
