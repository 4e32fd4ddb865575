/*
 * Active and prepared version ids, plus all versions in a string-keyed map.
 */
package com.talnolio.liverebel.api;

import java.util.Map;

public interface LiveRebelInfo {
  String getActiveVersion();

  String getPreparedVersion();

  Map<String, LiveRebelVersionInfo> getVersions();
}
