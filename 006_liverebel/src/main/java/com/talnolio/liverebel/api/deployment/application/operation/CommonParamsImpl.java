/*
 * Collects the parameters shared by deploy-style operations through a fluent builder: every public
 * setter stores its value and returns self(), so calls can be chained on the subclass's own
 * interface type. Server selections by name, by id and by group are held as unmodifiable views,
 * and so are the separate static-content selections. The protected getters merge these into string
 * sets, which subclasses read when they build their result. The application id is checked once in
 * the constructor, and resolveSchemas turns schema references into database ids through the
 * command center.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.VersionParam;
import com.talnolio.liverebel.api.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of common deployment params, shared by all derived operations implementation types.
 */
abstract class CommonParamsImpl<T> implements CommonParams<T>, ServersParams<T>, VersionParam<T> {

  private static final Logger log = LoggerFactory.getLogger(CommonParamsImpl.class);

  protected final Deployment deployment;

  protected final CommandCenter commandCenter;

  protected String applicationId;

  protected String versionId;

  /**
   * Set only by disableScriptExecution and never cleared; read by warnIfDisabled and by the
   * protected getter.
   */
  private boolean isScriptExecutionDisabled;

  private File scriptDescriptionFile;

  private File scriptEntriesArchive;

  /**
   * Name and id selections are kept apart and both may be set at once; getSelectedServersAsString
   * merges them.
   */
  private Collection<String> servers;

  private Collection<Long> serverIds;
  
  /**
   * Static-content selections use their own fields so they never mix with the main server
   * selection.
   */
  private Collection<String> staticContentServers;
  
  private Collection<Long> staticContentserverIds;
  
  /**
   * Only ever set to true; it sits alongside any explicit selection instead of replacing it.
   */
  private boolean selectAllServers;

  private Collection<String> serverGroupNames;

  private Collection<String> staticContentServerGroups;
  
  private boolean disableDatabaseRollbacks = false;

  private String proxyTargetServerId;

  /**
   * The application id is validated here, so no instance can exist with an id that trimToNull
   * reduces to null.
   */
  CommonParamsImpl(Deployment deployment, String appId, CommandCenter commandCenter) {
    this.deployment = deployment;
    this.commandCenter = commandCenter;
    setApplicationId(appId);
  }

  private void setApplicationId(String appId) {
    // Null gets its own message before trimming; the trimmed form is what is stored and later
    // sent.
    if (appId == null) {
      throw new IllegalArgumentException("appId cannot be null");
    }
    this.applicationId = StringUtils.trimToNull(appId);
    if (this.applicationId == null) {
      throw new IllegalArgumentException(String.format("Illegal appId '%s'", appId));
    }
  }

  /**
   * Used by the collection overloads; the varargs overloads check null themselves because their
   * first element is mandatory.
   */
  private <E> void assertNotEmpty(String argName, Collection<E> elements) {
    if (elements == null || elements.isEmpty()) {
      throw new IllegalArgumentException(argName + " not set");
    }
  }

  /**
   * Warns only if disableScriptExecution was called before the setter; calling it afterwards gives
   * no warning.
   */
  private void warnIfDisabled(String fileName) {
    if (isScriptExecutionDisabled) {
      String msg = "Executing scripts is disabled - " + fileName + " will not be used";
      log.warn(msg);
    }
  }

  /**
   * The server that runs this operation's scripts for a proxied database server; kept with the
   * operation, the parameters sent carry no such field yet.
   */
  public T setProxyTargetServerId(String serverId) {
    proxyTargetServerId = serverId;
    return self();
  }

  @Override
  public T disableScriptExecution() {
    isScriptExecutionDisabled = true;
    return self();
  }

  @Override
  public T setScriptEntriesArchive(File scriptEntriesArchive) {
    warnIfDisabled("scriptEntriesArchive");
    // The file is stored even when scripts are disabled; the disabled flag is passed along
    // separately in the DTO.
    this.scriptEntriesArchive = scriptEntriesArchive;
    return self();
  }

  @Override
  public T setScriptsDescriptionFile(File pathVariables) {
    warnIfDisabled("scriptDescriptionFile");
    this.scriptDescriptionFile = pathVariables;
    return self();
  }

  public File getScriptDescriptionFile() {
    return this.scriptDescriptionFile;
  }

  public File getScriptEntriesArchive() {
    return this.scriptEntriesArchive;
  }

  /**
   * The separate first argument guarantees at least one name, and each call replaces any earlier
   * name selection instead of adding to it. For example, selectServersByName("a", "b") stores [a,
   * b].
   */
  @Override
  public T selectServersByName(String name, String... names) {
    if (name == null) {
      throw new IllegalArgumentException("name not set");
    }
    // This is null only when a caller passes an explicit null array; an empty varargs list is
    // allowed.
    if (names == null) {
      throw new IllegalArgumentException("names not set");
    }
    Collection<String> list = new ArrayList<String>();
    list.add(name);
    list.addAll(Arrays.asList(names));
    this.servers = Collections.unmodifiableCollection(list);
    return self();
  }

  @Override
  public T selectServersByName(Collection<String> names) {
    assertNotEmpty("names", names);
    // The wrapper is a read-only view over the caller's collection, not a copy, so later changes
    // the caller makes to it still show up here.
    this.servers = Collections.unmodifiableCollection(names);
    return self();
  }

  @Override
  public T selectServersById(Long id, Long... ids) {
    if (id == null) {
      throw new IllegalArgumentException("id not set");
    }
    if (ids == null) {
      throw new IllegalArgumentException("ids not set");
    }
    Collection<Long> list = new ArrayList<Long>();
    list.add(id);
    list.addAll(Arrays.asList(ids));
    this.serverIds = Collections.unmodifiableCollection(list);
    return self();
  }

  @Override
  public T selectServersById(Collection<Long> ids) {
    assertNotEmpty("ids", ids);
    this.serverIds = Collections.unmodifiableCollection(ids);
    return self();
  }

  @Override
  public T selectAllServers() {
    this.selectAllServers = true;
    return self();
  }

  @Override
  public T selectServerGroupsByName(String group, String... groups) {
    if (group == null) {
      throw new IllegalArgumentException("group not set");
    }
    if (groups == null) {
      throw new IllegalArgumentException("groups not set");
    }
    Collection<String> list = new ArrayList<String>();
    list.add(group);
    list.addAll(Arrays.asList(groups));
    this.serverGroupNames = Collections.unmodifiableCollection(list);
    return self();
  }

  @Override
  public T selectServerGroupsByName(Collection<String> serverGroups) {
    assertNotEmpty("serverGroups", serverGroups);
    this.serverGroupNames = Collections.unmodifiableCollection(serverGroups);
    return self();
  }

  @Override
  public T setVersionId(String version) {
    this.versionId = version;
    return self();
  }

  /**
   * The unchecked cast holds because each subclass passes its own operation interface as T and
   * implements it.
   */
  @SuppressWarnings("unchecked")
  protected T self() {
    return (T)this;
  }

  protected Deployment getDeployment() {
    return this.deployment;
  }

  protected String getApplicationId() {
    return this.applicationId;
  }

  protected boolean isScriptExecutionDisabled() {
    return isScriptExecutionDisabled;
  }

  protected String getVersionId() {
    return this.versionId;
  }

  protected boolean isSelectAllServers() {
    return selectAllServers;
  }

  /**
   * Merges the name and id selections into one fresh set, with ids in decimal form. For example,
   * names [web1] and ids [7] give {web1, 7}. It returns an empty set, never null, when nothing is
   * selected, and a name equal to an id string collapses into one entry.
   */
  protected Set<String> getSelectedServersAsString() {
    Set<String> result = new HashSet<String>();
    if (servers != null) {
      result.addAll(servers);
    }
    if (serverIds != null) {
      for (Long serverId : serverIds) {
        result.add(serverId.toString());
      }
    }
    return result;
  }

  protected Set<String> getServerGroups() {
    // Returns a new mutable set on each call, so toDto can add static-content groups without
    // changing the stored selection.
    return (serverGroupNames == null) ? new HashSet<String>() : new HashSet<String>(serverGroupNames);
  }
  
  
  /**
   * The static-content selectors mirror the main ones but are protected and return nothing;
   * ExpandOperationImpl wraps them in its fluent methods.
   */
  protected void selectStaticModuleServersById(Long id, Long... ids) {
    if (id == null) {
      throw new IllegalArgumentException("id not set");
    }
    if (ids == null) {
      throw new IllegalArgumentException("ids not set");
    }
    Collection<Long> list = new ArrayList<Long>();
    list.add(id);
    list.addAll(Arrays.asList(ids));
    this.staticContentserverIds = Collections.unmodifiableCollection(list);
  }

  protected void selectStaticModuleServersByName(String name, String... names) {
    if (name == null) {
      throw new IllegalArgumentException("name not set");
    }
    if (names == null) {
      throw new IllegalArgumentException("names not set");
    }
    Collection<String> list = new ArrayList<String>();
    list.add(name);
    list.addAll(Arrays.asList(names));
    this.staticContentServers = Collections.unmodifiableCollection(list);
  }

  
  protected void selectStaticModuleServersById(Collection<Long> ids) {
    assertNotEmpty("ids", ids);
    this.staticContentserverIds = Collections.unmodifiableCollection(ids);
  }
  
  protected void selectStaticModuleServersByName(Collection<String> names) {
    assertNotEmpty("names", names);
    this.staticContentServers = Collections.unmodifiableCollection(names);
  }

  protected void selectStaticContentServersByGroup(String group, String... groups) {
    if (group == null) {
      throw new IllegalArgumentException("group not set");
    }
    if (groups == null) {
      throw new IllegalArgumentException("groups not set");
    }
    Collection<String> list = new ArrayList<String>();
    list.add(group);
    list.addAll(Arrays.asList(groups));
    this.staticContentServerGroups = Collections.unmodifiableCollection(list);
  }

  protected void selectStaticContentServersByGroup(Collection<String> groups) {
    assertNotEmpty("groups", groups);
    this.staticContentServerGroups = Collections.unmodifiableCollection(groups);
  }

  protected Set<String> getAddedStaticContentServers() {
    Set<String> result = new HashSet<String>();
    // Id and name selections are merged, as they are for the main servers.
    if (staticContentserverIds != null) {
      for (Long staticContentServerId : staticContentserverIds) {
        result.add(staticContentServerId.toString());
      }
    }
    if (staticContentServers != null) {
      result.addAll(staticContentServers);
    }
    return result;
  }
  
  protected Set<String> getStaticContentServerGroups() {
    Set<String> result = new HashSet<String>();
    if (staticContentServerGroups != null) {
      result.addAll(staticContentServerGroups);
    } 
    return result;
  }

  @Override
  public T disableDatabaseRollbacks() {
    disableDatabaseRollbacks = true;
    return self();
  }
  
  protected boolean areDatabaseRollbacksDisabled() {
    return disableDatabaseRollbacks;
  }
  
  /**
   * Keeps the input order and returns one id per reference. A reference that already has an id is
   * used directly. Otherwise its name is looked up through commandCenter by database server name
   * when that is present, else by database server id, which means one lookup for each such schema.
   */
  protected List<Long> resolveSchemas(List<SchemaRef> schemas) {
    List<Long> schemaIds = new ArrayList<Long>(schemas.size());
    for (SchemaRef schema : schemas) {
      Long schemaId = schema.getId();
      if (schemaId != null) {
        schemaIds.add(schemaId);
        continue;
      } // Else resolve name to ID
        // Name can be resolved with either server name or server id, if available
      String schemaName = schema.getName();
      // A reference with neither an id nor a name fails the whole resolution instead of being
      // skipped.
      if (schemaName == null) {
        throw new IllegalStateException("Schema name cannot be null here");
      }
      String server = schema.getServerName();
      if (server != null) {
        schemaIds.add(commandCenter.getDatabaseServerSchemaIdByServerName(server, schemaName));
        continue;
      } // Else use server id
      // Reached only when no server name is present, so the server id is the last way to resolve
      // the name.
      Long serverId = schema.getServerId();
      if (serverId == null) {
        throw new IllegalStateException("Database server ID cannot be null here");
      }
      schemaIds.add(commandCenter.getDatabaseServerSchemaId(serverId, schemaName));
    }
    return schemaIds;
  }
}
