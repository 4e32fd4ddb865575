/*
 * Captures a server's local state from a JSON object: server id, active version, virtual host
 * names, URLs, edit mode and local path. Host names and URLs are copied into sorted sets, so the
 * getters return them in natural string order. A private constructor builds an instance from the
 * id, version and host names alone, with edit mode off, no local path and no URLs.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.LocalInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Set;
import java.util.TreeSet;

public class LocalInfoImpl implements LocalInfo {
  private final Long serverId;
  private final String activeVersionId;
  private final Set<String> virtualHostNames;
  private final Set<String> urls = new TreeSet<String>();
  private final boolean editMode;
  private final String localPath;

  public LocalInfoImpl(JSONObject obj) {
    // Going through toString and valueOf accepts the id either as a JSON number or as a numeric
    // string; a missing id throws NullPointerException.
    this.serverId = Long.valueOf(obj.get("serverId").toString());
    this.activeVersionId = (String) obj.get("activeVersionId");
    this.virtualHostNames = parseVirtualHosts(obj);
    this.editMode = Boolean.TRUE.equals(obj.get("editMode"));
    this.localPath = (String) obj.get("localPath");
    JSONArray array = (JSONArray) obj.get("urls");
    // Without a urls array the set stays empty, whereas missing virtual host names leave that
    // field null.
    if(array != null)
      this.urls.addAll(array);
  }
  
  private LocalInfoImpl(Long serverId, String versionId, Set<String> virtualHostNames) {
    this.serverId = serverId;
    this.activeVersionId = versionId;
    this.virtualHostNames = virtualHostNames;
    this.editMode = false;
    this.localPath = null;
  }
  
  @Override
  public boolean isEditMode() {
    return editMode;
  }

  @Override
  public String getLocalPath() {
    return localPath;
  }

  @Override
  public Long getServerId() {
    return serverId;
  }
  
  @Override
  public String getVersionId() {
    return activeVersionId;
  }

  @Override
  public Set<String> getVirtualHostNames() {
    return virtualHostNames;
  }
  
  @Override
  public Set<String> getUrls() {
    return urls;
  }
  
  private static Set<String> parseVirtualHosts(JSONObject obj) {
    JSONArray vhostNames = (JSONArray) obj.get("virtualHostNames");
    return vhostNames == null ? null : new TreeSet(vhostNames);
  }

  @Override
  public String toString() {
    return "Local {" + 
        "serverId:" + serverId + "," +
        "activeVersionId:" + (activeVersionId == null ? null : activeVersionId) + "," +
        "virtualHostNames:" + virtualHostNames+ "," +
        "urls:" + urls + 
        "}";
  }
}
