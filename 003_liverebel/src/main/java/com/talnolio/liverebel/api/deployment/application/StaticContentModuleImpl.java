/*
 * Static content module value holding target servers, server groups, a deploy path and an
 * all-file-servers flag. It is built either from explicit arguments or from a module DTO plus a
 * server list, and both constructors pass the static content type to ModuleImpl, directly or
 * through the DTO. The getters return the stored lists as they are, and equals, hashCode and
 * toString all work over the same four fields.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.ModuleJsonDto;
import com.talnolio.liverebel.util.dto.StaticContentModuleJsonDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class StaticContentModuleImpl extends ModuleImpl implements StaticContentModule {

  private List<Server> servers;
  private List<String> groups;
  private final String path;
  private final boolean selectAllFileServers;

  /**
   * Non-null lists are wrapped as unmodifiable views, not copied, so later changes to the caller's
   * list show through; a null list stays null.
   */
  StaticContentModuleImpl(List<Server> servers, List<String> groups, boolean selectAllFileServers, String path) {
    super(ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE);
    this.servers = servers == null ? null : Collections.unmodifiableList(servers);
    this.groups = groups == null ? null : Collections.unmodifiableList(groups);
    this.path = path;
    this.selectAllFileServers = selectAllFileServers;
  }

  /**
   * servers must be non-null, because the ArrayList copy constructor throws on null; on this path
   * groups stays null and the flag is false.
   */
  StaticContentModuleImpl(StaticContentModuleJsonDto dto, List<Server> servers) {
    super(dto);
    this.servers = new ArrayList<Server>(servers);
    this.path = dto.path;
    this.selectAllFileServers = false;
  }

  public List<Server> getServers() {
    return servers;
  }

  public List<String> getGroups() {
    return groups;
  }

  public boolean isSelectAllFileServers() {
    return selectAllFileServers;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    String result = "StaticContentModuleImpl{";
    // Null lists are left out of the text rather than printed as null.
    if(servers != null) {
      result += "servers=" + Arrays.toString(servers.toArray()) + " ,";
    }
    if(groups != null) {
      result += "groups=" + Arrays.toString(groups.toArray()) + " ,";
    }
    result += "path='" + path + '\'' +
          ", selectAllFileServers=" + selectAllFileServers + '}';
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StaticContentModuleImpl that = (StaticContentModuleImpl) o;

    if (selectAllFileServers != that.selectAllFileServers) return false;
    if (groups != null ? !groups.equals(that.groups) : that.groups != null) return false;
    if (path != null ? !path.equals(that.path) : that.path != null) return false;
    if (servers != null ? !servers.equals(that.servers) : that.servers != null) return false;

    return true;
  }

  /**
   * Hashes the same fields equals compares; with null servers, groups and path and the flag set,
   * the result is ((0*31+0)*31+0)*31+1 = 1.
   */
  @Override
  public int hashCode() {
    int result = servers != null ? servers.hashCode() : 0;
    result = 31 * result + (groups != null ? groups.hashCode() : 0);
    result = 31 * result + (path != null ? path.hashCode() : 0);
    result = 31 * result + (selectAllFileServers ? 1 : 0);
    return result;
  }
}
