/*
 * Holds a version's id and the date it was added. toString joins both, e.g. id "1.2" gives
 * "Version {id:1.2,added:" followed by Date.toString().
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.VersionInfo;

import java.util.Date;

public class VersionInfoImpl implements VersionInfo {

  private final String id;

  private final Date added;

  public VersionInfoImpl(String versionId, Date added) {
    this.id = versionId;
    this.added = added;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public Date getAdded() {
    return this.added;
  }
  
  @Override
  public String toString() {
    return new StringBuilder()
      .append("Version {")
      .append("id:").append(id).append(",")
      .append("added:").append(added)
    .append("}").toString();
  }

}
