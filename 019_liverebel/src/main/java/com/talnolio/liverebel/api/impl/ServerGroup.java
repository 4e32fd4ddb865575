/*
 * Builds a tree of server groups from parsed JSON, reading each group's name, description,
 * "servers" array and nested "groups" array, and recursing into each child.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class represents LiveRebel server groups
 * 
 *
 */
public class ServerGroup {

  private final String name;
  private final String description;
  private final List<ServerInfo> servers = new ArrayList<ServerInfo>();
  private final List<ServerGroup> children = new ArrayList<ServerGroup>();
  
  public ServerGroup(JSONObject obj) {
    this.name = (String) obj.get("name");
    this.description = (String) obj.get("description");
    // Both "servers" and "groups" must be arrays; a missing key yields null and the size call
    // throws.
    JSONArray serverArray = (JSONArray) obj.get("servers");
    for (int i = 0; i < serverArray.size(); i++) {
      ServerInfo si = new ServerInfoImpl((JSONObject) serverArray.get(i));
      servers.add(si);
    }

    JSONArray childrenArray = (JSONArray) obj.get("groups");
    for (int i = 0; i < childrenArray.size(); i++) {
      // An empty "groups" array makes this group a leaf.
      children.add(new ServerGroup((JSONObject) childrenArray.get(i)));
    }
  }


  public String getName() {
    return name;
  }
  
  public String getDescription() {
    return description;
  }

  public List<ServerInfo> getServers() {
    // Returns the live list, so a caller's changes alter this group.
    return servers;
  }
  
  @Override
  public String toString() {
    // Children print through this same format, nested; the description is left out.
    return "{GROUP_NAME=" + getName() + " SERVERS=" + getServers() + " CHILDREN="
        + getChildren() + "}";
  }

  public List<ServerGroup> getChildren() {
    return children;
  }
}
