package com.talnolio.liverebel.api;

import java.util.Collection;
import java.util.List;

/**
 * This interface provides operations to access and modify nested server groups
 * and their properties.
 */
public interface ServerGroupOperations {

  /**
   * Create server group
   *
   * @param groupName name of the group
   * @param serverIds ids of the servers put in it
   */
  public void createGroup(String groupName, String description, Collection<Long> serverIds);

  /**
   * Move servers to given groups
   *
   * @param groupName name of group
   * @param serverIds ids of servers
   */
  public void moveServersToGroup(String groupName, Long... serverIds);

  /**
   * Move servers to the given groups
   *
   * @param groupName name of group
   * @param serverIds ids of servers
   */
  public void moveServersToGroup(String groupName, Collection<Long> serverIds);

  /**
   * Moves a server group to another server group
   *
   * @param groupToMove group to move
   * @param newParent the new parent of groupToMove
   */
  public void moveGroupToGroup(String groupToMove, String newParent);

  /**
   * Moves a server group out of it's current parent group(s)
   *
   * @param serverIds ids of the servers to move
   */
  public void moveServersOutOfParentGroups(Long... serverIds);

  /**
   * Moves a server group out of it's current parent group(s)
   *
   * @param serverIds ids of the servers to move
   */
  public void moveServersOutOfParentGroups(Collection<Long> serverIds);

  /**
   * Moves some a server groups out of it's current parent group(s)
   *
   * @param serverGroups groups to move
   */
  public void moveServersOutOfParentGroups(String parentGroup, Collection<String> serverGroups);

  /**
   * Moves a group out of it's parent group
   *
   * @param groupName group to remove from hierarchy
   */
  public void moveGroupOutOfParentGroup(String groupName);
  
  /**
   * Returns all the groups. Groups can be nested (subgroups). For example
   * <p/>
   * <pre>
   * ServerGroup regionsGroup = new ServerGroup("regonsGroup",
   *     new ServerGroup("regionAGroup",
   *         new ServerGroup("subRegionAGroup", server1);
   *     new ServerGroup("regionBGroup", new ServerGroup("europe", server1, server3), server4));
   * </pre>
   * <p/>
   * To get all the servers from subRegionAGroup use {@link ServerGroupOperations#expandGroup(String)}
   */
  public List<ServerGroup> getAllGroups();

  /**
   * Get the server groups matching the given name.
   */
  public List<ServerGroup> getGroups(String name);

  /**
   * Get details about a server group.
   */
  public ServerGroup getGroup(String groupName);

  /**
   * Gets list of all ancestor group IDs up to root groups for the selected group
   *
   * @param groupId group to find ancestors for
   */
  public List<Long> getGroupAncestorsIds(Long groupId);
  
  /**
   * Expands the server group with the given name. Expanding necessary in order to get all the
   * servers. If the group has subgroups then the servers of the subgroups are also returned
   *
   * @param groupName name of group (and all children groups) for expansion
   */
  public List<ServerInfo> expandGroup(String groupName);

  /**
   * Deletes given group
   *
   * @param groupName name of group to delete
   */
  public void deleteGroup(String groupName);

}
