/*
 * Reads one version's id, flags, length, release date and update step from a JSON object and keeps
 * them for the getters and toString.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LiveRebelVersionInfo;
import org.json.simple.JSONObject;

import java.util.Date;

class LiveRebelVersionInfoImpl implements LiveRebelVersionInfo {
  String id;
  boolean downloaded;
  boolean snapshot;
  Long length;
  Date releaseDate;
  Long updateStepRan;
  
  public LiveRebelVersionInfoImpl(JSONObject obj) {
    id = (String) obj.get("id");
    // Comparing with Boolean.TRUE turns a missing or non-boolean value into false instead of
    // throwing.
    downloaded = Boolean.TRUE.equals(obj.get("downloaded"));
    snapshot = Boolean.TRUE.equals(obj.get("snapshot"));
    // Numbers are cast to Long because json-simple parses JSON integers as Long; a missing key
    // leaves the field null.
    length = (Long) obj.get("length");
    updateStepRan = (Long) obj.get("updateStepRan");
    
    Long _releaseDate = (Long) obj.get("releaseDate");
    // The release date is read as epoch milliseconds; without it the date stays null.
    if(_releaseDate != null) this.releaseDate = new Date(_releaseDate);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean isDownloaded() {
    return downloaded;
  }

  @Override
  public boolean isSnapshot() {
    return snapshot;
  }

  @Override
  public Long getLength() {
    return length;
  }

  @Override
  public Date getReleaseDate() {
    return releaseDate;
  }

  @Override
  public Long getUpdateStepRan() {
    return updateStepRan;
  }

  @Override
  public String toString() {
    return "Version {" + 
        "id:" + id + "," +
        "downloaded:" + downloaded + "," +
        "snapshot:" + snapshot + "," +
        "length:" + length + "," +
        "releaseDate:" + releaseDate + "," +
        "updateStepRan:" + updateStepRan +
        "}";
  }
  
}
