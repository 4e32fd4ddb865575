/*
 * Holds the command center's active and prepared version ids and its known versions, read once
 * from a JSON object in the constructor.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LiveRebelInfo;
import com.talnolio.liverebel.api.LiveRebelVersionInfo;
import org.json.simple.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class LiveRebelRebelInfoImpl implements LiveRebelInfo {
  
  String activeVersion;
  String preparedVersion;
  /**
   * Keyed by version id in the order the JSON lists them; a later entry with the same id replaces
   * the value but keeps the first entry's position.
   */
  Map<String, LiveRebelVersionInfo> versions = new LinkedHashMap<String, LiveRebelVersionInfo>();
  
  public LiveRebelRebelInfoImpl(JSONObject obj) {
    activeVersion = (String) obj.get("activeVersion");
    preparedVersion = (String) obj.get("preparedVersion");
    Collection<JSONObject> elements = (Collection<JSONObject>) obj.get("versions");
    // A missing versions array leaves the map empty rather than null.
    if(elements != null) {
      for(JSONObject element : elements) {
        LiveRebelVersionInfoImpl version = new LiveRebelVersionInfoImpl(element);
        versions.put(version.getId(), version);
      }
    }
  }

  @Override
  public String getActiveVersion() {
    return activeVersion;
  }

  @Override
  public String getPreparedVersion() {
    return preparedVersion;
  }

  @Override
  public Map<String, LiveRebelVersionInfo> getVersions() {
    // Returns the live map, so a caller's changes show up in this object.
    return versions;
  }

  @Override
  public String toString() {
    return "Info {" + 
        "activeVersion:" + activeVersion + "," +
        "preparedVersion:" + preparedVersion + "," +
        "versions:" + versions +
        "}";
  }
  
}
