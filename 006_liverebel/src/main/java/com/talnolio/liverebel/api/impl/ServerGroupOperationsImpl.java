/*
 * Implements server-group operations as calls on a RestConnection. Each method builds a ParamsMap
 * of arguments and sends it to a "ServerGroups/..." path, using POST everywhere except getGroup.
 * Query methods hand the response text to the JsonParser, then either wrap each JSON object in
 * ServerGroupImpl or ServerInfoImpl or copy the array elements into Long or String collections.
 * The connection and parser are shared by every call and are set once in the constructor. Name and
 * description checks run locally in validateServerGroupParameters before any request is sent, so
 * bad input fails with IllegalArgumentException. Varargs overloads require at least one id and
 * then delegate to the Collection overloads.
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
  private final RestConnection con;
  private final JsonParser parser;

  public ServerGroupOperationsImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  public void createGroup(String name, String description, Collection<Long> serverIds) {
    // Both the name and the description are checked here, so a description over 95 characters is
    // rejected before the post.
    validateServerGroupParameters(name, description);

    Map<String, Object> params = new ParamsMap()
        .put("name", name)
        .put("description", description)
        .put("serverIds", serverIds);

    con	.post("ServerGroups/createGroup", params);
  }

  public void moveServersToGroup(String groupName, Long... serverIds) {
    // Only the name is checked, because a null description counts as length zero.
    validateServerGroupParameters(groupName, null);

    // The Collection overload has no emptiness check, so this is the only place an empty id list
    // is rejected.
    if (serverIds == null || serverIds.length==0) {
      throw new IllegalArgumentException("Add at least id of one server to move to server group '"
          + groupName + "'");
    }

    // Arrays.asList wraps the varargs array without copying it.
    moveServersToGroup(groupName, Arrays.asList(serverIds));
  }

  public void moveServersToGroup(String groupName, Collection<Long> serverIds) {
    validateServerGroupParameters(groupName, null);

    Map<String, Object> params = new ParamsMap()
    .put("name", groupName)
    .put("serverIds", serverIds);

    con.post("ServerGroups/add", params);
  }
  
  public void moveServersOutOfParentGroups(Long... serverIds) {
    // As with moveServersToGroup, only this varargs form rejects a null or empty id list.
    if ( serverIds == null || serverIds.length == 0 ) {
      throw new IllegalArgumentException("Add at least id of one server to move out of server group");
    }

    moveServersOutOfParentGroups(Arrays.asList(serverIds));
  }
  
  /**
   * Only the ids are sent, with no group name, and the collection is passed on without any null or
   * empty check.
   */
  public void moveServersOutOfParentGroups(Collection<Long> serverIds) {
    Map<String, Object> params = new ParamsMap()
        .put("serverIds", serverIds);

    con.post("ServerGroups/remove", params);
  }
  
  
  public List<ServerGroup> getAllGroups() {
    // A null name stays null after trimToNull in getGroupsInner, so the request carries a null
    // name.
    return getGroupsInner(null);
  }


  public List<ServerGroup> getGroups(String name) {
    validateServerGroupParameters(name, null);
    return getGroupsInner(name);
  }


  private List<ServerGroup> getGroupsInner(String name) {
    Map<String, Object> params = new ParamsMap()
        .put("name", StringUtils.trimToNull(name));
    String response = con.post("ServerGroups/index", params);
    List<JSONObject> array = this.parser.parseJSONArray(response);
    List<ServerGroup> result = new ArrayList<ServerGroup>();
    
    // Each element of the parsed array becomes one ServerGroupImpl in response order, and an empty
    // array gives an empty list.
    for ( JSONObject obj : array ) {
      result.add( new ServerGroupImpl( obj ));
    }
    return result;
  }
  
  public ServerGroup getGroup(String groupName) {
    validateServerGroupParameters(groupName, null);
    
    Map<String, Object> params = new ParamsMap()
        .put("name", groupName);
    // This lookup is the only one sent with GET rather than POST.
    String response = con.get("ServerGroups/getServerGroup", params);
    
    // The whole response is read as a single JSON object, not as an array.
    return new ServerGroupImpl(this.parser.parseJSONObject(response));
  }


  public List<Long> getGroupAncestorsIds(Long groupId) {
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId);
    String response = con.post("ServerGroups/getGroupAncestorsIds", params);
    // The parsed list is cast to JSONArray so its raw elements can be read; any element that is
    // not a Long throws ClassCastException in the loop.
    JSONArray array = (JSONArray) this.parser.parseJSONArray(response);
    List<Long> parentGroupsIds = new ArrayList<Long>();
    
    // A null or empty array yields an empty list rather than null.
    if (array != null && !array.isEmpty()) {
      for (Object object : array) {
        parentGroupsIds.add((Long)object);
      }
    }
    return parentGroupsIds;
  }


  public List<ServerInfo> expandGroup(String groupName) {
    Map<String, Object> params = new ParamsMap();
    // Only null is rejected here, so an empty or over-long name is sent as given.
    if ( groupName == null ) {
      throw new IllegalArgumentException("Argument groupName must not be null.");
    }
    
    params.put("name", groupName);
    String response = con.post("ServerGroups/expand", params);
    List<JSONObject> array = this.parser.parseJSONArray(response);
    List<ServerInfo> result = new ArrayList<ServerInfo>();
    for ( JSONObject obj : array ) {
      result.add( new ServerInfoImpl(obj) );
    }
    return result;
  }


  public void deleteGroup(String name) {
    // The name is sent without validation.
    Map<String, Object> params = new ParamsMap()
    .put("name", name);
    
    con.post("ServerGroups/delete", params);
  }


  public void moveGroupToGroup(String groupName, String childGroupName) {
    // Reuses the ServerGroups/add path used for servers, but fills groupNames with a one-element
    // list instead of serverIds, and neither name is validated.
    Map<String, Object> params = new ParamsMap()
    .put("name", groupName)
    .put("groupNames", Arrays.asList(childGroupName));
    
    con.post("ServerGroups/add", params);
  }


  public void moveServersOutOfParentGroups(String parentGroup, Collection<String> serverGroups) {
    for (String group : serverGroups) {
      moveGroupOutOfParentGroup(group);
    }
  }

  public void moveGroupOutOfParentGroup(String childGroupName) {
    // Shares the ServerGroups/remove path with moveServersOutOfParentGroups, sending a one-element
    // groupNames list instead of ids.
    Map<String, Object> params = new ParamsMap()
    .put("groupNames", Arrays.asList(childGroupName));
    
    con.post("ServerGroups/remove", params);
  }


  public void renameGroup(Long groupId, String name, String description) {
    // The new name and description are validated before the request, while groupId is not checked.
    validateServerGroupParameters(name, description);
    
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId)
        .put("name", name)
        .put("description", description);
    
    con.post("ServerGroups/rename", params);
  }


  public void setOverriddenPermissions(Long groupId, Set<String> usernames) {
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId)
        .put("usernames", usernames);
    
    con.post("ServerGroups/setOverriddenPermissions", params);
  }


  public Set<String> getOwnUsersWithOverriddenPermissions(Long groupId) {
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId);
    String response = con.post("ServerGroups/getOwnUsersWithOverriddenPermissions", params);
    JSONArray array = (JSONArray) this.parser.parseJSONArray(response);
    // The set is presized to the array length, and duplicate names in the response collapse into
    // one entry.
    Set<String> users = new HashSet<String>(array.size());
    
    for (Object object : array) {
      users.add((String) object);
    }
    
    return users;
  }
  
  public Set<String> getUsersWithInheritedOverriddenPermissions(Long groupId) {
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId);
    // Decoding matches getOwnUsersWithOverriddenPermissions; only the request path differs.
    String response = con.post("ServerGroups/getUsersWithInheritedOverriddenPermissions", params);
    JSONArray array = (JSONArray) this.parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    }
    return users;
  }


  public Set<String> getUsersWithOverriddenPermissions(Long groupId) {
    Map<String, Object> params = new ParamsMap()
        .put("groupId", groupId);
    // Same decoding again; only the request path differs.
    String response = con.post("ServerGroups/getUsersWithOverriddenPermissions", params);
    JSONArray array = (JSONArray) this.parser.parseJSONArray(response);
    Set<String> users = new HashSet<String>(array.size());
    for (Object object : array) {
      users.add((String) object);
    }
    return users;
  }
  
  private void validateServerGroupParameters(String name, String description) {
    // Limits are counted in Java chars: a 32-char name passes and a 33-char name throws, while
    // descriptions may be up to 95 chars.
    final int SERVER_GROUP_NAME_MAX_LENGTH = 32;
    final int SERVER_GROUP_DESCRIPTION_MAX_LENGTH = 95;

    // isEmpty is true only for null and "", so a name made of spaces passes this check.
    if (org.apache.commons.lang.StringUtils.isEmpty(name)) {
      throw new IllegalArgumentException("Server group name is required and can not be empty.");
    }
    
    if (org.apache.commons.lang.StringUtils.length(name) > SERVER_GROUP_NAME_MAX_LENGTH) {
      throw new IllegalArgumentException("Server group name length is limited to "
          + SERVER_GROUP_NAME_MAX_LENGTH
          + " characters.");
    }
    
    // StringUtils.length returns 0 for null, so callers that pass null as the description always
    // pass this limit.
    if (org.apache.commons.lang.StringUtils.length(description) > SERVER_GROUP_DESCRIPTION_MAX_LENGTH) {
      throw new IllegalArgumentException("Server group description length is limited to "
          + SERVER_GROUP_DESCRIPTION_MAX_LENGTH
          + " characters.");
    }
  }

}
