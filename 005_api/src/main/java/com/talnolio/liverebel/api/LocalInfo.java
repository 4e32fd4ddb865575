package com.talnolio.liverebel.api;

import java.util.Set;

/**
 * One server's view of a single application: the version active there, its virtual hosts, its urls
 * and its edit-mode state. ApplicationInfo keys these entries by getServerId, so that value must
 * be unique within one application.
 */
public interface LocalInfo {

  /**
   * Returns agentId that this info relates to. 
   *
   * @return agentId that this info relates to
   */
  Long getServerId();

  /**
   * Returns local active {@link ApplicationInfo#getVersions versionId} for this application and server.
   *
   * @return local active {@link ApplicationInfo#getVersions versionId} for this application and server
   */
  String getVersionId();

  /**
   * Returns set of virtual host names attached to this application.
   *
   * @return set of virtual host names attached to this application
   */
  Set<String> getVirtualHostNames();

  /**
   * Returns true if server-versionId pair relevant to this application and this local info
   * are in ninja mode. In this mode both {@link com.talnolio.liverebel.agent.jmx.AgentMBean} and
   * {@link com.talnolio.liverebel.agent.jmx.StarterMBean} are stopped. webapp is deployed
   * to <localPath>/.serverId, remapped and started.
   *
   * @return true if server-versionId pair relevant to this application and this local info
   *         are in ninja mode
   */
  boolean isEditMode();

  /**
   * Returns local installation dir, relevant for the {@link #isEditMode edit mode},
   * or {@code null} if malformed edit mode is found.
   *
   * @return local installation dir or {@code null} if malformed edit mode is found
   */
  String getLocalPath();

  /**
   * Returns a set of urls this {@link com.talnolio.liverebel.api.LocalInfo} is accessible at.
   *
   * @return a set of urls this {@link com.talnolio.liverebel.api.LocalInfo} is accessible at.
   */
  Set<String> getUrls();
}
