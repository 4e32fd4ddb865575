package com.talnolio.liverebel.util.diff.simple;

import org.json.simple.JSONObject;

/**
 * Presents one versionListing resource.
 */
public class VersionListingResource {
  /** Resource content. Is only used if directly provided. */
  private byte content[];

  /** Resource CRC32. */
  private Long crc;

  /** Resource path. */
  private String path;

  /** Is directory? */
  private boolean isDirectory;

  public VersionListingResource() {
  }

  /**
   * The casts expect "crc" as a Long and "isDirectory" as a Boolean, the types json-simple
   * produces for integers and booleans; a missing "isDirectory" leaves the resource marked as a
   * file.
   */
  public VersionListingResource(JSONObject obj) {
    this.path = (String)obj.get("path");
    if (obj.containsKey("crc"))
      this.crc = (Long)obj.get("crc");
    if (obj.containsKey("isDirectory")) {
      this.isDirectory = ((Boolean)obj.get("isDirectory")).booleanValue();
    }
  }

  /**
   * Creates resource listing for a directory.
   */
  public VersionListingResource(String directoryPath) {
    this.path = directoryPath;
    // Directories carry no CRC; analyze never compares CRCs when both sides are directories.
    this.crc = null;
    this.isDirectory = true;
  }

  /**
   * Creates resource listing for a file.
   */
  public VersionListingResource(String path, Long crc) {
    this.path = path;
    this.crc = crc;
    this.isDirectory = false;
  }

  /**
   * Resource content. Only if directly provided.
   */
  public byte[] getContent() {
    return content;
  }

  public Long getCrc() {
    return crc;
  }

  public String getPath() {
    return path;
  }

  public boolean isDirectory() {
    return isDirectory;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  public void setCrc(Long crc) {
    this.crc = crc;
  }

  public void setDirectory(boolean isDirectory) {
    this.isDirectory = isDirectory;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public String toString() {
    return "VersionListingResource { path: " + path + ", isDirectory: " + isDirectory + ", crc: " + crc + (content != null ? ", content: provided" : "")
        + "}";
  }
}
