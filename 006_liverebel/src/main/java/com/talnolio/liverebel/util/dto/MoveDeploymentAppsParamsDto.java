/*
 * Describes a request to move applications from a source deployment to a target deployment. Each
 * App entry names an application with its server, group and schema choices. Entries are identified
 * by appId alone, so a set holds at most one entry per application. Both constructors reject null
 * deployment names and null app input before storing the apps as a set. The varargs form builds a
 * new HashSet; the Set form wraps the caller's set read-only.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Dto for moving deployed apps from one deployment to another.
 *
 */
public class MoveDeploymentAppsParamsDto {

  /**
   * The source deployment name.
   */
  public final String sourceDeploymentName;
  
  /**
   * The destination deployment name.
   */
  public final String targetDeploymentName;
  
  /**
   * The set of apps to move.
   */
  public final Set<App> apps;
  
  /**
   * Description of all the App related mapping information for the move command
   * @see MoveDeploymentAppsParamsDto
   */
  public static class App {
    
    /**
     * The app id of the App under move command
     */
    public final String appId;
    
    /**
     * Whether all servers must be selected.
     */
    public final boolean selectAllServers;
    
    /**
     * The servers to be used for deployment.
     * If {@code selectAllServers} is {@code true}, then this field can be null.
     */
    public final Set<String> servers;
    
    /**
     * The groups to be used for deployment.
     * If {@code selectAllServers} is {@code true}, then this field can be null.
     */
    public final Set<String> groups;
    
    /** The schema id. */
    public final Long schemaId;

    /**
     * 
     * @param appId should not be {@code null}
     * @param selectAllServers if set to {@code true}, then the {@code servers} and {@code groups} can be {@code null}.
     * @param servers @nullable
     * @param groups @nullable
     * @param schemaId @nullable
     */
    public App(String appId, boolean selectAllServers, Set<String> servers, Set<String> groups, Long schemaId) {
      // appId is required because equals and hashCode call methods on it directly.
      if (appId == null) {
        throw new IllegalArgumentException("appId not set");
      }
      this.appId = appId;
      this.schemaId = schemaId;

      this.selectAllServers = selectAllServers;
      
      // Wraps the passed set in a read-only view without copying it, so later changes the caller
      // makes still show through; groups below is handled the same way.
      if (servers != null) {
        this.servers = Collections.unmodifiableSet(servers);
      } else {
        this.servers = null;
      }

      if (groups != null) {
        this.groups = Collections.unmodifiableSet(groups);
      } else {
        this.groups = null;
      }
    }

    /**
     * Equality ignores servers, groups, schema and the select-all flag. For example, App("a",
     * true, null, null, null) equals App("a", false, s, g, 1L).
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      App app = (App) o;
      return appId.equals(app.appId);
    }

    @Override
    public int hashCode() {
      return appId.hashCode();
    }
  } 

  /**
   * @param sourceDeploymentName can't be {@code null}
   * @param targetDeploymentName can't be {@code null}
   * @param app can't be {@code null}
   * @param apps @nullable
   */
  public MoveDeploymentAppsParamsDto(String sourceDeploymentName, String targetDeploymentName, App app, App ... apps) {
    // Null deployment names raise IllegalStateException, while a null app raises
    // IllegalArgumentException.
    if (sourceDeploymentName == null) {
      throw new IllegalStateException("sourceDeploymentName not set");
    }
    if (targetDeploymentName == null) {
      throw new IllegalStateException("targetDeploymentName not set");
    }
    if (app == null) {
      throw new IllegalArgumentException("app not set");
    }
    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    
    // Duplicate appIds collapse here. If an element of apps shares an appId with app, or with an
    // earlier element, the entry added first is kept, because HashSet ignores equal elements.
    Set<App> appSet = new HashSet<App>();
    appSet.add(app);
    // A null or empty varargs array leaves the set holding only the first app.
    if (apps != null) {
      appSet.addAll(Arrays.asList(apps));
    }
    this.apps = appSet;
  }

  /**
   * @param sourceDeploymentName can't be {@code null}
   * @param targetDeploymentName can't be {@code null}
   * @param apps can't be {@code null}
   */
  public MoveDeploymentAppsParamsDto(String sourceDeploymentName, String targetDeploymentName, Set<App> apps) {
    if (sourceDeploymentName == null) {
      throw new IllegalStateException("sourceDeploymentName not set");
    }
    if (targetDeploymentName == null) {
      throw new IllegalStateException("targetDeploymentName not set");
    }
    if (apps == null) {
      throw new IllegalArgumentException("apps not set");
    }

    this.sourceDeploymentName = sourceDeploymentName;
    this.targetDeploymentName = targetDeploymentName;
    // The passed set is wrapped, not copied. It keeps the caller's contents and any later changes
    // the caller makes, and an empty set is accepted.
    this.apps = Collections.unmodifiableSet(apps);
  }
}
