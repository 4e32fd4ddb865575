package com.talnolio.liverebel.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A read-only view of one application as the Command Center sees it. This covers its known
 * versions, the versions active somewhere, and one LocalInfo per server. The url set comes either
 * from those per-server entries or from an explicit list.
 */
public interface ApplicationInfo {
  /**
   * Returns application id.
   *
   * @return application id
   */
  String getId();
  
  /**
   * Returns set of versionIds that {@link com.talnolio.liverebel.api.CommandCenter} has previously seen.
   *
   * @return set of versionIds that {@link com.talnolio.liverebel.api.CommandCenter} has previously seen
   */
  Set<String> getVersions();

  /**
   * Returns map of versionIds to versionInfo that {@link com.talnolio.liverebel.api.CommandCenter} has previously seen.
   *
   * @return map of versionIds to versionInfo that {@link com.talnolio.liverebel.api.CommandCenter} has previously seen
   */
  Map<String, VersionInfo> getVersionsMap();  

  /**
   * Returns set of versionIds that are currently activated on at least one {@link com.talnolio.liverebel.api.ServerInfo}
   * or is {@link com.talnolio.liverebel.api.LocalInfo#isEditMode() edited}.
   *
   * @return set of versionIds that are currently activated on at least one {@link com.talnolio.liverebel.api.ServerInfo}
   *         or is {@link com.talnolio.liverebel.api.LocalInfo#isEditMode() edited}
   */
  Set<String> getActiveVersions();

  /**
   * Returns map of serverIds to activated or {@link com.talnolio.liverebel.api.LocalInfo#isEditMode() edited} versionIds (as seen by {@link com.talnolio.liverebel.api.CommandCenter})
   * in the context of this application.
   *
   * @return map of serverIds to activated or {@link com.talnolio.liverebel.api.LocalInfo#isEditMode() edited} versionIds (as seen by {@link com.talnolio.liverebel.api.CommandCenter})
   *         in the context of this application
   */
  Map<String, String> getActiveVersionPerServer(); // from locals

  /**
   * Returns list of server-specific {@link com.talnolio.liverebel.api.LocalInfo}s relevant to this application.
   * Sorted by serverId. Duplicates (by serverId) not allowed.
   *
   * @return list of server-specific {@link com.talnolio.liverebel.api.LocalInfo}s relevant to this application.
   *         Sorted by serverId. Duplicates (by serverId) not allowed.
   */
  List<LocalInfo> getLocalInfos();
  
  /**
   * Keyed by serverId, so at most one LocalInfo per server. Holds the same entries that
   * getLocalInfos returns as a list.
   */
  Map<Long, LocalInfo> getLocalInfosMap();

  /**
   * Returns a set of urls where this application is accessible.
   *
   * @return a set of urls where this application is accessible.
   */
  Set<String> getUrls(); // from locals

  VersionInfo getLatestVersion();
}
