/*
 * Holds four version strings read from a JSON object: active, prepared, downloaded and
 * downloadable. Each one stays null when its key is missing.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.UpdatableVersionInfo;
import org.json.simple.JSONObject;

class UpdatableVersionInfoImpl implements UpdatableVersionInfo {  
  
  /**
   * The fields are package-visible and also have setters, so any value can change after
   * construction.
   */
  String activeVersion;
  String preparedVersion;
  String downloadedVersion;
  String downloadableVersion;
  
  public UpdatableVersionInfoImpl(JSONObject obj) {
    // Each cast expects a string or null, so any other JSON type throws ClassCastException.
    this.activeVersion     = (String)obj.get("activeVersion");
    this.preparedVersion   = (String)obj.get("preparedVersion");
    this.downloadedVersion = (String)obj.get("downloadedVersion");
    this.downloadableVersion = (String)obj.get("downloadableVersion");
  }

  public String getActiveVersion() {
    return activeVersion;
  }

  public void setActiveVersion(String activeVersion) {
    this.activeVersion = activeVersion;
  }

  public String getPreparedVersion() {
    return preparedVersion;
  }

  public void setPreparedVersion(String preparedVersion) {
    this.preparedVersion = preparedVersion;
  }

  public String getDownloadedVersion() {
    return downloadedVersion;
  }

  public void setDownloadedVersion(String downloadedVersion) {
    this.downloadedVersion = downloadedVersion;
  }

  public String getDownloadableVersion() {
    return downloadableVersion;
  }

  public void setDownloadableVersion(String downloadableVersion) {
    this.downloadableVersion = downloadableVersion;
  }
  
  /**
   * Prints the fields in a fixed order, for example Info
   * {activeVersion:1.0,preparedVersion:null,downloadedVersion:null,downloadableVersion:2.0}.
   */
  public String toString() {
    return "Info {"
      + "activeVersion:"+activeVersion+","
      + "preparedVersion:"+preparedVersion+","
      + "downloadedVersion:"+downloadedVersion+","
      + "downloadableVersion:"+downloadableVersion
      + "}";
  }
}
