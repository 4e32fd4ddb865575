/*
 * Builds a tree of server groups from nested JSON. Each group reads its id, name and description,
 * turns its "servers" array into ServerInfoImpl entries and its "groups" array into child groups
 * by calling this constructor recursively, so one call on the root builds the whole tree.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.ServerInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServerGroupImpl implements ServerGroup {

  private final Long id;
  private final String name;
  private final String description;
  private final List<ServerInfo> servers = new ArrayList<ServerInfo>();
  private final List<ServerGroup> children = new ArrayList<ServerGroup>();

  public ServerGroupImpl(JSONObject obj) {
    this.id = (Long) obj.get("id");
    this.name = (String) obj.get("name");
    this.description = (String) obj.get("description");
    // Both "servers" and "groups" are required: a missing key gives null and size() throws
    // NullPointerException; an empty array gives an empty list.
    JSONArray serverArray = (JSONArray) obj.get("servers");
    for (int i = 0; i < serverArray.size(); i++) {
      ServerInfo si = new ServerInfoImpl((JSONObject) serverArray.get(i));
      servers.add(si);
    }
    JSONArray childrenArray = (JSONArray) obj.get("groups");
    for (int i = 0; i < childrenArray.size(); i++) {
      children.add(new ServerGroupImpl((JSONObject) childrenArray.get(i)));
    }
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public List<ServerInfo> getServers() {
    // Returns the internal list itself, so changes a caller makes to it show up in this group.
    return servers;
  }
  
  @Override
  public String toString() {
    // Includes the servers and then recurses through the children's own toString, so the text
    // grows with the depth of the tree.
    return "{GROUP_NAME=" + getName()+" SERVERS="+getServers() + " CHILDREN=" + getChildren()+"}";
  }

  @Override
  public List<ServerGroup> getChildren() {
    return children;
  }
  
}
