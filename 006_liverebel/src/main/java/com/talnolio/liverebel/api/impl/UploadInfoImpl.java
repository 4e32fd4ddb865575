/*
 * Holds the result of an upload, read from the server's JSON reply. The "webAppId" and "version"
 * values are trimmed, and blank or missing ones become null.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.UploadInfo;
import org.json.simple.JSONObject;
import com.talnolio.liverebel.api.utils.StringUtils;

class UploadInfoImpl implements UploadInfo {

  private final String applicationId;

  private final String versionId;

  public UploadInfoImpl(JSONObject obj) {
    // The casts throw ClassCastException if the server sends a non-string value for either key.
    this.applicationId = StringUtils.trimToNull((String) obj.get("webAppId"));
    this.versionId = StringUtils.trimToNull((String) obj.get("version"));
  }

  @Override
  public String getApplicationId() {
    return applicationId;
  }

  @Override
  public String getVersionId() {
    return versionId;
  }

  @Override
  public String toString() {
    return "Upload {" + "application:" + applicationId + "," + "version:" + versionId + "}";
  }
}
