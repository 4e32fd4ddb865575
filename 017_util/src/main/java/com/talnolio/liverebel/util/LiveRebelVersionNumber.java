/*
 * Holds a version string with an optional build timestamp, and marks the version as a snapshot
 * when the string ends in "-SNAPSHOT". Instances come from the constructor or from three
 * factories, which read a Package's specification and implementation versions, the raw text of a
 * manifest, or the application.version property. The timestamp is shown by getId and toString only
 * for snapshots, but equals and hashCode always compare both fields.
 */
package com.talnolio.liverebel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveRebelVersionNumber {

  private static final Logger log = LoggerFactory.getLogger(LiveRebelVersionNumber.class);

  private static final String MANIFEST_VERSION = "Specification-Version: ";
  /**
   * The value of the Implementation-Version line is used as the build timestamp.
   */
  private static final String MANIFEST_TIMESTAMP = "Implementation-Version: ";

  private static final String PROPERTY_VERSION = "application.version";

  private static final String SNAPSHOT_SUFFIX = "-SNAPSHOT";

  private final String version;
  private final String timestamp;
  private final boolean snapshot;

  public LiveRebelVersionNumber(String version, String timestamp) {
    if (version == null) {
      throw new IllegalArgumentException("Version must be provided.");
    }
    this.version = version;
    this.timestamp = timestamp;
    // The flag is fixed here: "1.2-SNAPSHOT" is a snapshot, and "1.2" is a release.
    this.snapshot = version.endsWith(SNAPSHOT_SUFFIX);
  }

  public String getVersion() {
    return version;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public boolean isRelease() {
    return !snapshot;
  }

  public boolean isSnapshot() {
    return snapshot;
  }

  /**
   * Yields null when there is no timestamp or when TimestampUtil cannot match or parse it.
   */
  public Date getDate() {
    return TimestampUtil.parse(timestamp);
  }

  /**
   * A release, or a snapshot without a timestamp, yields just the version; a snapshot
   * "1.2-SNAPSHOT" with timestamp t yields "1.2-SNAPSHOT-t".
   */
  public String getId() {
    if (isRelease() || timestamp == null) {
      return version;
    }
    else {
      return version + '-' + timestamp;
    }
  }

  public String toString() {
    if (isRelease() || timestamp == null) {
      return version;
    }
    else {
      // Same rule as getId, but the timestamp goes in parentheses for display.
      return version + " (" + timestamp + ")";
    }
  }

  /**
   * Two release objects whose getId values match are still unequal if their timestamps differ.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ( (timestamp == null) ? 0 : timestamp.hashCode() );
    result = prime * result + ( (version == null) ? 0 : version.hashCode() );
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LiveRebelVersionNumber other = (LiveRebelVersionNumber)obj;
    if (timestamp == null) {
      if (other.timestamp != null)
        return false;
    }
    else if (!timestamp.equals(other.timestamp))
      return false;
    if (version == null) {
      if (other.version != null)
        return false;
    }
    else if (!version.equals(other.version))
      return false;
    return true;
  }

  /**
   * Throws when the package has no specification version; the implementation version may be null,
   * and it becomes the timestamp.
   */
  public static LiveRebelVersionNumber getFromPackage(Package pkg) {
    String version = pkg.getSpecificationVersion();
    if (version == null) {
      throw new IllegalStateException("No version found for package " + pkg);
    }

    LiveRebelVersionNumber result = new LiveRebelVersionNumber(version, pkg.getImplementationVersion());
    log.debug("Found version from package: {}", result);
    return result;
  }

  /**
   * Scans the stream line by line with the platform default charset, and a later matching line
   * overwrites an earlier one. Unlike parseApplicationConf, a missing version gives null rather
   * than an exception. The stream is not closed here.
   */
  public static LiveRebelVersionNumber parseManifest(InputStream is) throws IOException {
    String version = null, timestamp = null;

    BufferedReader in = new BufferedReader(new InputStreamReader(is));
    String line;
    while ( (line = in.readLine()) != null) {
      if (line.startsWith(MANIFEST_VERSION)) {
        version = line.substring(MANIFEST_VERSION.length());
      }
      else if (line.startsWith(MANIFEST_TIMESTAMP)) {
        timestamp = line.substring(MANIFEST_TIMESTAMP.length());
      }
    }

    if (version == null) {
      return null;
    }

    LiveRebelVersionNumber result = new LiveRebelVersionNumber(version, timestamp);
    log.debug("Found version from manifest: {}", result);
    return result;
  }

  /**
   * The timestamp is always null, so both getId and toString give only the version.
   */
  public static LiveRebelVersionNumber parseApplicationConf(InputStream is) throws IOException {
    String property = PROPERTY_VERSION;

    Properties props = new Properties();
    props.load(is);
    final String version = props.getProperty(property);
    if (version == null) {
      throw new IllegalArgumentException("Could not find " + property);
    }

    LiveRebelVersionNumber result = new LiveRebelVersionNumber(version, null);
    log.debug("Found version from application.conf: {}", result);
    return result;
  }
}
