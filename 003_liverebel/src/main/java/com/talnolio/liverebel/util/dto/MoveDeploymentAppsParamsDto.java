/*
 * Carries a request to move applications from a source deployment to a target one: both deployment
 * names and a set of App entries. Each App names an application together with its server, group
 * and schema selection. Both constructors reject null names and a null app set before assigning
 * any field. App defines equals and hashCode over all five of its fields, so identical App entries
 * collapse to one in the set.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MoveDeploymentAppsParamsDto {

  final public String      sourceDeploymentName; 
  final public String      targetDeploymentName;
  final public Set<App>    apps;

  public MoveDeploymentAppsParamsDto(String sourceDeploymentName, String targetDeploymentName, App app, App... apps) { 
    // A missing deployment name throws IllegalStateException, while a missing app throws
    // IllegalArgumentException.
    if (null == sourceDeploymentName) throw new IllegalStateException("sourceDeploymentName not set");
    if (null == targetDeploymentName) throw new IllegalStateException("targetDeploymentName not set");
    if (null == app) throw new IllegalArgumentException("app not set");
    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    // The LinkedHashSet keeps the required app first and the others in argument order, and drops
    // any later entry equal to an earlier one. A null varargs array is skipped, so only the single
    // app is kept.
    Set<App> appSet = new LinkedHashSet<App>();
    appSet.add(app);
    if (null != apps) {
      appSet.addAll(Arrays.asList(apps));
    }
    this.apps                 = appSet;
  }

  public MoveDeploymentAppsParamsDto(String sourceDeploymentName, String targetDeploymentName, Set<App> apps) { 
    if (null == sourceDeploymentName) throw new IllegalStateException("sourceDeploymentName not set");
    if (null == targetDeploymentName) throw new IllegalStateException("targetDeploymentName not set");
    if (null == apps)                 throw new IllegalArgumentException("apps not set");
    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    // Wraps the caller's set in a read-only view, so it cannot be changed through this field but
    // still reflects changes made to the original set.
    this.apps                 = Collections.unmodifiableSet(apps);
  }

  public static class App {

    final public String       appId;
    final public boolean      selectAllServers;
    final public Set<String>  servers;
    final public Set<String>  groups;
    final public Long         schemaId;

    public App(String appId, boolean selectAllServers, Set<String> servers, Set<String> groups, Long schemaId) {
      // appId is required, which lets equals and hashCode call its methods without a null check.
      if (null == appId) throw new IllegalArgumentException("appId not set");
      this.appId             = appId;
      this.schemaId          = schemaId;
      this.selectAllServers  = selectAllServers;
      // Null servers or groups stay null rather than becoming empty sets, and equals treats null
      // and an empty set as different.
      if (servers != null) {
        this.servers           = Collections.unmodifiableSet(servers);
      } else {
        this.servers = null;
      }
      if (groups != null) {
        this.groups = Collections.unmodifiableSet(groups);
      } else {
        this.groups = null;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      App app = (App) o;

      if (selectAllServers != app.selectAllServers) return false;
      if (!appId.equals(app.appId)) return false;
      if (groups != null ? !groups.equals(app.groups) : app.groups != null) return false;
      if (schemaId != null ? !schemaId.equals(app.schemaId) : app.schemaId != null) return false;
      if (servers != null ? !servers.equals(app.servers) : app.servers != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = appId.hashCode();
      result = 31 * result + (selectAllServers ? 1 : 0);
      result = 31 * result + (servers != null ? servers.hashCode() : 0);
      result = 31 * result + (groups != null ? groups.hashCode() : 0);
      result = 31 * result + (schemaId != null ? schemaId.hashCode() : 0);
      return result;
    }

  }
}
