/*
 * Runs server group operations against the ServerGroups REST endpoints. Most methods check names
 * locally, pack their arguments into a ParamsMap and send them through the shared connection.
 * Query methods pass the response text to the parser and wrap each element in ServerGroupImpl,
 * ServerInfoImpl, Long or String. Varargs overloads reject empty input and then delegate to their
 * Collection counterparts. The listing methods share getGroupsInner.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.ServerGroupOperations;
import com.talnolio.liverebel.api.ServerInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import com.talnolio.liverebel.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerGroupOperationsImpl implements ServerGroupOperations {
  /**
   * Every request goes through this connection; getGroup is the only one sent with get, and all
   * others use post.
   */
  private final RestConnection con;
  private final JsonParser parser;

  public ServerGroupOperationsImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  @Override
  public void createGroup(String name, String description, Collection<Long> serverIds) {
    // Only the name and description are checked; serverIds is sent as given, so null or an empty
    // collection reaches the server.
    validateServerGroupParameters(name, description);
    Map<String, Object> params = new ParamsMap()
        .put("name", name)
        .put("description", description)
        .put("serverIds", serverIds);
    con.post("ServerGroups/createGroup", params);
  }

  @Override
  public void moveServersToGroup(String groupName, Long... serverIds) {
    // Passing null as the description skips the description limit, because commons-lang
    // length(null) is 0.
    validateServerGroupParameters(groupName, null);
    // Only this varargs path rejects an empty id list; the Collection overload sends whatever it
    // receives.
    if (serverIds == null || serverIds.length == 0) {
      throw new IllegalArgumentException("Add at least id of one server to move to server group '" + groupName + "'");
    }
    // The validation runs a second time in the Collection overload; it is cheap and has no side
    // effects.
    moveServersToGroup(groupName, Arrays.asList(serverIds));
  }

  @Override
  public void moveServersToGroup(String groupName, Collection<Long> serverIds) {
    validateServerGroupParameters(groupName, null);
    Map<String, Object> params = new ParamsMap()
        .put("name", groupName)
        .put("serverIds", serverIds);
    // moveGroupToGroup posts to the same add endpoint; this call carries serverIds, while that one
    // carries groupNames.
    con.post("ServerGroups/add", params);
  }

  @Override
  public void moveServersOutOfParentGroups(Long... serverIds) {
    if (serverIds == null || serverIds.length == 0) {
      throw new IllegalArgumentException("Add at least id of one server to move out of server group");
    }

    moveServersOutOfParentGroups(Arrays.asList(serverIds));
  }

  @Override
  public void moveServersOutOfParentGroups(Collection<Long> serverIds) {
    Map<String, Object> params = new ParamsMap()
        .put("serverIds", serverIds);
    // Only the server ids are sent, with no group name; moveGroupOutOfParentGroup shares this
    // endpoint using groupNames instead.
    con.post("ServerGroups/remove", params);
  }

  @Override
  public List<ServerGroup> getAllGroups() {
    // Passing null puts a null name into the request, which is how the full listing is asked for.
    return getGroupsInner(null);
  }

  @Override
  public List<ServerGroup> getGroups(String name) {
    // Validating first means an empty name throws instead of falling through to the unfiltered
    // listing that getAllGroups sends.
    validateServerGroupParameters(name, null);

    return getGroupsInner(name);
  }

  private List<ServerGroup> getGroupsInner(String name) {
    Map<String, Object> params = new ParamsMap()
        .put("name", StringUtils.trimToNull(name));
    String response = con.post("ServerGroups/index", params);
    // Each object becomes one ServerGroupImpl, in the order the response lists them.
    List<JSONObject> array = parser.parseJSONArray(response);
    List<ServerGroup> result = new ArrayList<ServerGroup>();

    for (JSONObject obj : array) {
      result.add(new ServerGroupImpl(obj));
    }

    return result;
  }

  @Override public ServerGroup getGroup(String groupName) {
    validateServerGroupParameters(groupName, null);
    Map<String,Object> params = new ParamsMap().put("name", groupName);
    String response = con.get("ServerGroups/getServerGroup", params);
    return new ServerGroupImpl(parser.parseJSONObject(response));
  }

  /**
   * Returns an empty mutable list when the parser yields null or an empty array; each element is
   * cast to Long, matching json-simple's number type.
   */
  public List<Long> getGroupAncestorsIds(Long groupId) {
    Map<String,Object> params = new ParamsMap().put("groupId", groupId);
    String response = con.post("ServerGroups/getGroupAncestorsIds", params);
    JSONArray array = (JSONArray)parser.parseJSONArray(response);
    List<Long> parentGroupsIds = new ArrayList<Long>();
    if (array == null || array.isEmpty()){
      return parentGroupsIds;
    } else {
      for (Object object : array) {
        parentGroupsIds.add((Long) object);
      }
      return parentGroupsIds;
    }
  }

  @Override
  public List<ServerInfo> expandGroup(String groupName) {
    // Only null is rejected here, with no length or emptiness checks, so an empty name is sent as
    // is.
    Map<String,Object> params = new ParamsMap();
    if(groupName != null){
      params.put("name", groupName);
    } else {
      throw new IllegalArgumentException(groupName);
    }
    String response = con.post("ServerGroups/expand", params);
    List<JSONObject> array = parser.parseJSONArray(response);
    List<ServerInfo> result = new ArrayList<ServerInfo>();

    for (JSONObject obj : array) {
      result.add(new ServerInfoImpl(obj));
    }
    return result;
  }

  @Override
  public void deleteGroup(String name) {
    // No validation runs, so a null or empty name goes to the server unchanged.
    Map<String,Object> params = new ParamsMap()
        .put("name", name);
    con.post("ServerGroups/delete", params);
  }

  @Override
  public void moveGroupToGroup(String groupName, String childGroupName) {
    Map<String,Object> params = new ParamsMap()
        .put("name", groupName)
        .put("groupNames", Arrays.asList(childGroupName));
    con.post("ServerGroups/add", params);
  }

  @Override
  public void moveGroupOutOfParentGroup(String childGroupName) {
    Map<String,Object> params = new ParamsMap()
        .put("groupNames", Arrays.asList(childGroupName));
    con.post("ServerGroups/remove", params);
  }

  @Override
  public void renameGroup(Long groupId, String name, String description) {
    // Both the new name and the description must pass the same limits as in createGroup; the group
    // itself is addressed by groupId.
    validateServerGroupParameters(name, description);
    Map<String,Object> params = new ParamsMap()
        .put("groupId", groupId)
        .put("name", name)
        .put("description", description);
    con.post("ServerGroups/rename", params);
  }

  @Override
  public void setOverriddenPermissions(Long groupId, Set<String> usernames){
    Map<String,Object> params = new ParamsMap()
      .put("groupId", groupId)
      .put("usernames", usernames);
    con.post("ServerGroups/setOverriddenPermissions", params);
  }

  @Override
  public Set<String> getOwnUsersWithOverriddenPermissions(Long groupId){
    Map<String,Object> params = new ParamsMap().put("groupId", groupId);
    String response = con.post("ServerGroups/getOwnUsersWithOverriddenPermissions", params);
    // Each element is cast to String, and the HashSet drops duplicates without keeping the
    // response order.
    JSONArray array = (JSONArray)parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    }
    return users;
  }
  @Override
  public Set<String> getUsersWithInheritedOverriddenPermissions(Long groupId){
    Map<String,Object> params = new ParamsMap().put("groupId", groupId);
    String response = con.post("ServerGroups/getUsersWithInheritedOverriddenPermissions", params);
    // Same parsing as above, but against the endpoint for inherited overridden permissions.
    JSONArray array = (JSONArray)parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    }
    return users;
  }
  @Override
  public Set<String> getUsersWithOverriddenPermissions(Long groupId){
    Map<String,Object> params = new ParamsMap().put("groupId", groupId);
    String response = con.post("ServerGroups/getUsersWithOverriddenPermissions", params);
    // Same parsing again, against the endpoint for users with overridden permissions.
    JSONArray array = (JSONArray)parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    }
    return users;
  }
  /**
   * The name must be non-empty and at most 32 characters, and the description at most 95, with
   * null allowed. For example, a 33-character name throws; a name of two spaces passes, because
   * isEmpty does not trim.
   */
  private void validateServerGroupParameters(String name, String description) {
    final int SERVER_GROUP_NAME_MAX_LENGTH = 32;
    final int SERVER_GROUP_DESCRIPTION_MAX_LENGTH = 95;
    if (org.apache.commons.lang.StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Server group name is required and can not be empty.");
    } else if (org.apache.commons.lang.StringUtils.length(name) > SERVER_GROUP_NAME_MAX_LENGTH) {
      throw new IllegalArgumentException("Server group name length is limited to 32 characters.");
    } else if (org.apache.commons.lang.StringUtils.length(description) > SERVER_GROUP_DESCRIPTION_MAX_LENGTH) {
      throw new IllegalArgumentException("Server group description length is limited to 95 characters.");
    }
  }
}
