package com.talnolio.liverebel.util.diff.simple;

import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.json.simple.JSONObject;
import org.zeroturnaround.zip.ZipInfoCallback;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Representation of version from LiveRebel's point of view.
 */
public class VersionListing {
  /**
   * When saving using {@link VersionListing#save(File)} method, this constant is used to identify directories inside resource lists. Properties file value
   * does not support null's.
   */
  public static final String LISTING_DIRECTORY = "DIR";

  /** Used to identify no value in properties file. */
  private static final String EMPTY_STRING = "";

  /** Application id, usually taken from liverebel.xml at given version. */
  private String applicationId;

  /** Version id, usually taken from liverebel.xml at given version. */
  private String versionId;

  /** Resources. */
  private Map<String, VersionListingResource> resources = new HashMap<String, VersionListingResource>();

  public VersionListing() {
  }

  /**
   * Builds a listing from its JSON form; "resources" may be absent, giving an empty listing. The
   * map is keyed by each resource's own "path", not by the JSON key, so two entries with the same
   * path keep only the last one iterated.
   */
  public VersionListing(JSONObject obj) {
    setApplicationId((String)obj.get("applicationId"));
    setVersionId((String)obj.get("versionId"));
    JSONObject resources = (JSONObject)obj.get("resources");

    if (resources != null) {
      for (Iterator iterator = resources.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry)iterator.next();
        VersionListingResource resource = new VersionListingResource((JSONObject)entry.getValue());
        this.resources.put(resource.getPath(), resource);
      }
    }
  }

  public VersionListing(String applicationId, String versionId) {
    this.applicationId = applicationId;
    this.versionId = versionId;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public Map<String, VersionListingResource> getResources() {
    return resources;
  }

  public String getVersionId() {
    return versionId;
  }

  /**
   * Exports contents to given properties file.
   */
  public void save(File outputFile) throws IOException {
    // Each path becomes one property whose value encodes its kind: LISTING_DIRECTORY for
    // directories, the decimal CRC for files, and an empty string for files without a CRC, because
    // Properties cannot hold null.
    Properties props = new Properties();
    for (VersionListingResource resource: resources.values()) {
      String value;
      if (resource.isDirectory()) {
        value = LISTING_DIRECTORY;
      } else if (resource.getCrc() != null) {
        value = resource.getCrc().toString();
      } else {
        value = EMPTY_STRING;
      }

      props.put(resource.getPath(), value);
    }

    BufferedOutputStream bos = null;
    try {
      bos = new BufferedOutputStream(new FileOutputStream(outputFile));
      // A null comment writes no comment line; Properties still writes its timestamp header, so
      // the output differs between saves even with equal resources.
      props.store(bos, null);
    } finally {
      IOUtils.closeQuietly(bos);
    }
  }

  public void setApplicationId(String applicationId) {
    this.applicationId = applicationId;
  }

  /**
   * Replaces the map by reference; later createFrom-style puts and analyze read go straight to the
   * caller's map.
   */
  @SuppressWarnings("unused")
  public void setResources(Map<String, VersionListingResource> resources) {
    this.resources = resources;
  }

  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  @Override
  public String toString() {
    return "VersionListing { applicationId: " + applicationId + ", versionId: " + versionId + ", resources: " + resources + "}";
  }
  /**
   * Creates version listing from the given archive.
   */
  public static VersionListing createFrom(File file) throws ZipException, IOException {
    // Only succeeds when a liverebel.xml can be located; its application and version ids label the
    // listing.
    LiveRebelXml liveRebelXml = LiveApplicationUtil.findLiveRebelXml(file);
    if (liveRebelXml != null) {
      return createFrom(liveRebelXml, file);
    } else {
      throw new IllegalArgumentException("liverebel.xml is not found in given archive " + file);
    }
  }

  /**
   * Creates version listing from the given archive or directory.
   */
  public static VersionListing createFrom(LiveRebelXml liveRebelXml, File file) throws IOException {
    // Directories and archives yield the same key format: relative, '/'-separated paths, with
    // directories ending in "/", so listings from either kind compare equal in analyze.
    if (file.isDirectory()) {
      return createFromDirectory(liveRebelXml, file);
    } else {
      return createFromArchive(liveRebelXml, file);
    }
  }

  /**
   * Creates version listing from the given archive.
   */
  public static VersionListing createFromArchive(LiveRebelXml liveRebelXml, File file) throws IOException {
    final VersionListing obj = new VersionListing(liveRebelXml.getApplicationId(), liveRebelXml.getVersionId());
    // Zip entry names are used unchanged as keys, so directory entries keep their trailing "/" and
    // match collectDirectories' form.
    ZipUtil.iterate(file, new ZipInfoCallback() {
      public void process(ZipEntry entry) throws IOException {
        VersionListingResource resource;
        if (entry.isDirectory()) {
          resource = new VersionListingResource(entry.getName());
        } else {
          // The CRC comes from the entry header; if it is unknown, ZipEntry reports -1, which is
          // stored as a real value.
          resource = new VersionListingResource(entry.getName(), Long.valueOf(entry.getCrc()));
        }
        obj.resources.put(resource.getPath(), resource);
      }
    });
    return obj;
  }

  /**
   * Creates version listing from the given directory.
   */
  public static VersionListing createFromDirectory(File directory) throws IOException {
    LiveRebelXml liveRebelXml = LiveApplicationUtil.findLiveRebelXml(directory);
    if (liveRebelXml != null) {
      return createFrom(liveRebelXml, directory);
    } else {
      throw new IllegalArgumentException("liverebel.xml is not found in given directory " + directory);
    }
  }

  /**
   * Creates version listing from the given directory.
   */
  public static VersionListing createFromDirectory(LiveRebelXml liveRebelXml, File directory) throws IOException {
    VersionListing obj = new VersionListing(liveRebelXml.getApplicationId(), liveRebelXml.getVersionId());
    // Absolute path of the root, stripped from every found path to make keys relative, e.g. "/app"
    // + "/WEB-INF/web.xml" gives "WEB-INF/web.xml".
    String rootPathToExclude = directory.getAbsolutePath();
    // Directories are collected separately because iterateFiles returns only files, never
    // directories.
    collectDirectories(obj, directory, rootPathToExclude);

    for (@SuppressWarnings("unchecked")
    Iterator<File> iterator = FileUtils.iterateFiles(directory, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE); iterator.hasNext();) {
      File resourceFile = iterator.next();
      String relativePath = stripRootPathAndConvertSeparators(resourceFile.getAbsolutePath(), rootPathToExclude);
      // Each file is read in full to compute its CRC32, so this is proportional to the total size
      // of the tree.
      VersionListingResource resource = new VersionListingResource(relativePath, Long.valueOf(FileUtils.checksumCRC32(resourceFile)));
      obj.resources.put(resource.getPath(), resource);
    }
    return obj;
  }

  /**
   * Creates version listing that was saved in properties file.
   */
  public static VersionListing load(File listFile, String applicationId, String versionId) throws IOException {
    VersionListing versionListing = new VersionListing();
    versionListing.setApplicationId(applicationId);
    versionListing.setVersionId(versionId);
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(listFile));
    Properties props = new Properties();
    try {
      props.load(bis);
    } finally {
      IOUtils.closeQuietly(bis);
    }
    // convert properties content to our domain object
    for (Map.Entry<Object, Object> propertyEntry: props.entrySet()) {
      Map.Entry<Object, Object> entry = propertyEntry;
      VersionListingResource resource = new VersionListingResource();
      resource.setPath((String)entry.getKey());

      // Any value other than LISTING_DIRECTORY is a file; the empty string written by save for a
      // file without a CRC gives a null CRC, any other value is parsed as a Long.
      if (LISTING_DIRECTORY.equals(entry.getValue())) {
        // directory
        resource.setDirectory(true);
        resource.setCrc(null);
      } else {
        resource.setDirectory(false);
        resource.setCrc(EMPTY_STRING.equals(entry.getValue()) ? null : Long.valueOf((String)entry.getValue()));
      }

      versionListing.resources.put(resource.getPath(), resource);
    }
    return versionListing;
  }

  /**
   * Scans given path for directories and saves their relative paths into versionListing object.
   */
  protected static void collectDirectories(VersionListing obj, File currentDirectory, String rootPathToExclude) {
    // list returns null when the directory cannot be read; such a directory is skipped.
    String[] paths = currentDirectory.list(DirectoryFileFilter.INSTANCE);
    if (paths == null) {
      return;
    }
    for (String path: paths) {
      File directory = new File(currentDirectory, path);
      // The trailing "/" marks directory keys the same way zip directory entries are named, so
      // they do not collide with a file of the same name.
      String relativePath = stripRootPathAndConvertSeparators(directory.getAbsolutePath(), rootPathToExclude) + "/";
      VersionListingResource resource = new VersionListingResource(relativePath);
      obj.resources.put(resource.getPath(), resource);
      collectDirectories(obj, directory, rootPathToExclude);
    }
  }

  /**
   * Strips extra paths from file paths to make them relative.
   */
  protected static String stripRootPathAndConvertSeparators(String path, String rootPath) {
    // The "+ 1" drops the separator after the root; the path must start with rootPath plus one
    // separator, e.g. root "/app" and "/app/a/b" give "a/b".
    return FilenameUtils.separatorsToUnix(path.substring(rootPath.length() + 1));
  }
}
