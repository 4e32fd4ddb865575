/*
 * Carries the parameters for moving one or more applications from a named source deployment to a
 * named target deployment, each application described by a nested App value. Both constructors
 * reject null deployment names and a null app or app set before any field is assigned. App
 * instances compare by value, so the varargs constructor's LinkedHashSet drops repeated apps while
 * keeping first-seen order.
 */
package com.talnolio.liverebel.util.dto;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MoveDeploymentAppsParamsDto {

  public final String sourceDeploymentName;
  public final String targetDeploymentName;
  public final Set<App> apps;

  public MoveDeploymentAppsParamsDto(String sourceDeploymentName, String targetDeploymentName, App app, App... apps) {
    // Null deployment names raise IllegalStateException, while a null app raises
    // IllegalArgumentException.
    if (sourceDeploymentName == null)
      throw new IllegalStateException("sourceDeploymentName not set");
    if (targetDeploymentName == null)
      throw new IllegalStateException("targetDeploymentName not set");
    if (app == null)
      throw new IllegalArgumentException("app not set");
    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    // The required first app always goes in first; for apps (a, b, a) the set holds a then b,
    // because App equality is by value.
    Set<App> appSet = new LinkedHashSet<App>();
    appSet.add(app);
    // A null varargs array, as from passing an explicit null, leaves only the first app in the
    // set.
    if (apps != null)
      appSet.addAll(Arrays.asList(apps));
    this.apps = appSet;
  }

  public MoveDeploymentAppsParamsDto(String sourceDeploymentName, String targetDeploymentName, Set<App> apps) {
    if (sourceDeploymentName == null)
      throw new IllegalStateException("sourceDeploymentName not set");
    if (targetDeploymentName == null)
      throw new IllegalStateException("targetDeploymentName not set");
    if (apps == null)
      throw new IllegalArgumentException("apps not set");
    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    // The caller's set is wrapped as a read-only view rather than copied, so later changes to it
    // show through; an empty set is accepted.
    this.apps = Collections.unmodifiableSet(apps);
  }

  /**
   * One application to move: its id, the schema ids that go with it, and either all servers or
   * explicit server and group id sets.
   */
  public static class App {

    public final String appId;
    public final List<Long> schemaIds;

    @Deprecated
    public final Long schemaId;

    public final boolean selectAllServers;
    public final Set<String> servers;
    public final Set<String> groups;

    /**
     * @param appId id of the application to be moved
     * @param selectAllServers indicates if application should be added to all new servers
     * @param servers set of servers ids, if selectAllServers is false
     */
    public App(String appId, boolean selectAllServers, Set<String> servers, Set<String> groups, List<Long> schemaIds) {
      if (appId == null)
        throw new IllegalArgumentException("appId not set");
      this.appId = appId;
      // A null schemaIds list becomes an empty list, so readers of this field need no null check.
      this.schemaIds = schemaIds != null ? schemaIds : Collections.<Long> emptyList();
      // schemaId mirrors the first list entry, so [7, 9] gives 7, and it is null when the list is
      // null or empty.
      this.schemaId = schemaIds != null && !schemaIds.isEmpty() ? schemaIds.get(0) : null;
      this.selectAllServers = selectAllServers;
      // Unlike schemaIds, servers and groups stay null when not given, so readers must check for
      // null.
      if (servers != null)
        this.servers = Collections.unmodifiableSet(servers);
      else
        this.servers = null;
      if (groups != null)
        this.groups = Collections.unmodifiableSet(groups);
      else
        this.groups = null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      App app = (App) o;
      // Equality and hashCode use the same five fields and leave out schemaId, which is derived
      // from schemaIds.
      return Objects.equal(appId, app.appId) && Objects.equal(selectAllServers, app.selectAllServers)
          && Objects.equal(groups, app.groups) && Objects.equal(schemaIds, app.schemaIds)
          && Objects.equal(servers, app.servers);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(appId, selectAllServers, servers, groups, schemaIds);
    }
  }
}
