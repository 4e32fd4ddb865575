package com.talnolio.liverebel.util.diff.simple;

import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.IOException;
import java.util.Map;

/**
 * Analysed difference between old and given version.
 */
public class VersionListingDiff {
  /** Newly added entries. */
  private Map<String, VersionListingResource> addedEntries;

  /** Scheduled for deletion entries. */
  private Map<String, VersionListingResource> deletedEntries;

  /** Modified entries. */
  private Map<String, VersionListingResource> modifiedEntries;

  /**
   * The maps are kept by reference, not copied; excludeResource and replaceLiveRebelXml change the
   * maps the caller passed in.
   */
  public VersionListingDiff(Map<String, VersionListingResource> addedEntries, Map<String, VersionListingResource> modifiedEntries,
      Map<String, VersionListingResource> deletedEntries) {
    this.addedEntries = addedEntries;
    this.modifiedEntries = modifiedEntries;
    this.deletedEntries = deletedEntries;
  }

  /**
   * Excludes given resource from all the listings.
   */
  public void excludeResource(String relativePath) {
    // A path is removed from all three maps, so afterwards it is neither copied, listed nor
    // deleted by makeDiff.
    addedEntries.remove(relativePath);
    modifiedEntries.remove(relativePath);
    deletedEntries.remove(relativePath);
  }

  public Map<String, VersionListingResource> getAddedEntries() {
    return addedEntries;
  }

  public Map<String, VersionListingResource> getDeletedEntries() {
    return deletedEntries;
  }

  public Map<String, VersionListingResource> getModifiedEntries() {
    return modifiedEntries;
  }

  /**
   * Replaces liverebel xml in diff.
   */
  public void replaceLiveRebelXml(String relativePath, LiveRebelXml newLiveRebelXml) throws IOException {
    // exclude automatically from added/modified
    excludeResource(relativePath);

    // create new resource with given content at given path
    VersionListingResource resource = new VersionListingResource();
    // With content set and no CRC, the copy helpers write these bytes instead of reading the path
    // from the source.
    resource.setPath(relativePath);
    // The XML is always encoded as UTF-8, whatever the platform default is.
    resource.setContent(newLiveRebelXml.getAsXml().getBytes("UTF-8"));
    addedEntries.put(relativePath, resource);
  }
}
