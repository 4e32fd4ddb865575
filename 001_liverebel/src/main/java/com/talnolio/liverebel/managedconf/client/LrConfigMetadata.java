package com.talnolio.liverebel.managedconf.client;

import java.util.Date;
import java.util.Map;

/**
 * Represents metadata of LiveRebel managed configuration.
 */
public class LrConfigMetadata {

  /**
   * Directives of metadata file
   */
  public interface ConfInfoFile {
	  
	  String CONF_INFO_FILE_NAME = "confInfo.properties";
	  
	  String CONF_INFO_PROP_CREATED = "created";
	  String CONF_INFO_PROP_CREATED_TEXT = "createdText";
	  String CONF_INFO_PROP_CHECKSUM = "checksumMD5";
  }

  private final Date createdOnTimestamp;
  private final String checksum;

  public LrConfigMetadata(Map<String,String> confInfo) {
    // A missing checksum entry is not rejected here; the field is simply null.
    this.checksum = confInfo.get(ConfInfoFile.CONF_INFO_PROP_CHECKSUM);
    // Long.valueOf throws NumberFormatException when "created" is missing or not a decimal
    // integer, so a metadata map without a valid creation value cannot be constructed; the value
    // is read as milliseconds since the epoch.
    long createdOnTimestampAsLong = Long.valueOf(confInfo.get(ConfInfoFile.CONF_INFO_PROP_CREATED));
    this.createdOnTimestamp = new Date(createdOnTimestampAsLong);
  }

  /**
   * Gets MD5 checksum of deployed configuration archive as a string.
   *
   * @return A string representation of MD5 checksum.
   */
  public String getChecksum() {
    return checksum;
  }

  /**
   * Gets the timestamp of creation of configuration in LiveRebel managed configuration server.
   *
   * @return Timestamp as an instance of {@link Date}.
   */
  public Date getCreatedOnTimestamp() {
    return createdOnTimestamp;
  }

  /**
   * Gets the timestamp of creation of configuration in LiveRebel managed configuration server.
   *
   * @return Timestamp as a long value in milliseconds (see {@link Date#getTime}).
   */
  public long getCreatedOnTimestampAsLong() {
    // The stored Date is shared with callers of getCreatedOnTimestamp, so changes to it through
    // that getter show up here.
    return createdOnTimestamp.getTime();
  }

}
