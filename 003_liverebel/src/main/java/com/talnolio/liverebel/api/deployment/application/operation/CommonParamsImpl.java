/*
 * Fluent parameter holder shared by application operations. It stores the application id, version
 * id, script settings and several server and group selections, which subclasses read back through
 * protected getters. Each public setter returns self(), which casts this to T, so chained calls
 * keep the concrete operation type. Selections by name and by id are kept apart and merged only
 * when read, into fresh string sets. Static content server selections are set through protected
 * void methods and read through getAddedStaticContentServers and getStaticContentServerGroups.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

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
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T must be the interface the concrete subclass implements, as DeployOperationImpl does with
 * DeployOperation; otherwise the unchecked cast in self() fails with ClassCastException where the
 * result is used.
 */
abstract class CommonParamsImpl<T> implements CommonParams<T>, ServersParams<T>, VersionParam<T> {

  private static final Logger log = LoggerFactory.getLogger(CommonParamsImpl.class);

  protected final Deployment deployment;
  protected String applicationId;
  protected String versionId;

  /**
   * Set only by disableScriptExecution and never cleared afterwards.
   */
  private boolean isScriptExecutionDisabled;
  private File scriptDescriptionFile;
  private File scriptEntriesArchive;

  private Collection<String> servers;
  private Collection<Long> serverIds;
  private Collection<String> staticContentServers;
  private Collection<Long> staticContentserverIds;
  private boolean selectAllServers;
  private Collection<String> serverGroupNames;
  private Collection<String> staticContentServerGroups;

  /**
   * The id is checked in setApplicationId, so construction fails rather than leaving applicationId
   * null.
   */
  CommonParamsImpl(Deployment deployment, String appId) {
    this.deployment = deployment;
    setApplicationId(appId);
  }

  private void setApplicationId(String appId) {
    if (appId == null) {
      throw new IllegalArgumentException("appId cannot be null");
    }
    // Null was already rejected above; a null result from trimToNull is rejected too, and the
    // message quotes the argument as it was given.
    applicationId = StringUtils.trimToNull(appId);
    if (applicationId == null) {
      throw new IllegalArgumentException(String.format("Illegal appId '%s'", appId));
    }
  }

  private <T> void assertNotEmpty(String argName, Collection<T> elements) {
    if (elements == null || elements.isEmpty()) {
      throw new IllegalArgumentException(argName + " not set");
    }
  }

  /**
   * This only logs a warning, and the file is still stored. It depends on call order: a file set
   * before disableScriptExecution is stored with no warning.
   */
  private void warnIfDisabled(String fileName) {
    if (isScriptExecutionDisabled) {
      String msg = "Executing scripts is disabled - " + fileName + " will not be used";
      log.warn(msg);
    }
  }

  public T disableScriptExecution() {
    isScriptExecutionDisabled = true;
    return self();
  }

  public T setScriptEntriesArchive(File scriptEntriesArchive) {
    warnIfDisabled("scriptEntriesArchive");
    this.scriptEntriesArchive = scriptEntriesArchive;
    return self();
  }

  public T setScriptsDescriptionFile(File scriptDescriptionFile) {
    warnIfDisabled("scriptDescriptionFile");
    this.scriptDescriptionFile = scriptDescriptionFile;
    return self();
  }

  public File getScriptDescriptionFile() {
    return scriptDescriptionFile;
  }

  public File getScriptEntriesArchive() {
    return scriptEntriesArchive;
  }

  /**
   * Each call replaces any earlier name selection rather than adding to it; ("a", "b") stores [a,
   * b], and an empty varargs array stores just the first name.
   */
  public T selectServersByName(String name, String... names) {
    if (name == null) {
      throw new IllegalArgumentException("name not set");
    }
    if (names == null) {
      throw new IllegalArgumentException("names not set");
    }
    Collection<String> list = new ArrayList<String>();
    list.add(name);
    list.addAll(Arrays.asList(names));
    this.servers = Collections.unmodifiableCollection(list);
    return self();
  }

  public T selectServersByName(Collection<String> names) {
    assertNotEmpty("names", names);
    // The caller's collection is wrapped, not copied, so later changes the caller makes show
    // through; the other collection overloads behave the same way.
    this.servers = Collections.unmodifiableCollection(names);
    return self();
  }

  /**
   * Replaces any earlier id selection; id and name selections can both be set and are merged when
   * read.
   */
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

  public T selectServersById(Collection<Long> ids) {
    assertNotEmpty("ids", ids);
    this.serverIds = Collections.unmodifiableCollection(ids);
    return self();
  }

  public T selectAllServers() {
    this.selectAllServers = true;
    return self();
  }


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

  public T selectServerGroupsByName(Collection<String> serverGroups) {
    assertNotEmpty("serverGroups", serverGroups);
    this.serverGroupNames = Collections.unmodifiableCollection(serverGroups);
    return self();
  }

  public T setVersionId(String version) {
    this.versionId = version;
    return self();
  }

  protected T self() {
    return (T) this;
  }

  protected Deployment getDeployment() {
    return deployment;
  }

  protected String getApplicationId() {
    return applicationId;
  }

  protected boolean isScriptExecutionDisabled() {
    return isScriptExecutionDisabled;
  }

  protected String getVersionId() {
    return versionId;
  }

  protected boolean isSelectAllServers() {
    return selectAllServers;
  }

  /**
   * Names and ids end up in one set of strings: names ["web1"] and ids [7, 9] give {"web1", "7",
   * "9"}, and a name equal to an id's text collapses into one entry. A new set is returned each
   * time, so callers may add to it.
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

  /**
   * Returns a new mutable set even when nothing was selected; toDto adds the static content
   * module's groups into it.
   */
  protected Set<String> getServerGroups() {
    return serverGroupNames == null ? new HashSet<String>() : new HashSet<String>(serverGroupNames);
  }

  /**
   * These static content selectors return nothing, unlike the fluent public setters, and each
   * replaces the earlier selection of its own kind.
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

  /**
   * Same merge as getSelectedServersAsString, but over the static content selections; adding ids
   * first makes no difference in a set.
   */
  protected Set<String> getAddedStaticContentServers() {
    Set<String> result = new HashSet<String>();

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

  /**
   * Copies the groups into a new set, dropping duplicates; the set is empty when none were
   * selected.
   */
  protected Set<String> getStaticContentServerGroups() {
    Set<String> result = new HashSet<String>();

    if (staticContentServerGroups != null) {
      for (String group : staticContentServerGroups) {
        result.add(group);
      }
    }
    return result;
  }
}
