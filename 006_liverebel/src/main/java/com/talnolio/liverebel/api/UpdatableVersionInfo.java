/*
 * Four version ids of one component: active, prepared, downloaded and downloadable.
 */
package com.talnolio.liverebel.api;

public interface UpdatableVersionInfo {
  String getActiveVersion();

  String getPreparedVersion();

  String getDownloadedVersion();

  String getDownloadableVersion();
}
