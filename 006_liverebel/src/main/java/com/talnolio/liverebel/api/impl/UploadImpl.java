/*
 * Uploads a new application version through a REST connection, picking one of three strategies: a
 * whole upload, a binary diff against a local base archive, or a simple diff against a version
 * listing. Callers set optional ids, a base archive or base version id, and the full flag with the
 * chained setters, then call execute(). The public execute() turns the input into a usable archive
 * or folder, resolves its liverebel.xml, and hands off to the protected overload that picks the
 * strategy. Temporary files are deleted in finally blocks, and a 409 Conflict whose message
 * contains "already exists" becomes a DuplicationException.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.DuplicationException;
import com.talnolio.liverebel.api.Upload;
import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.api.VersionInfo;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.zeroturnaround.zip.ZipUtil;
import com.talnolio.liverebel.api.utils.StringUtils;
import com.talnolio.liverebel.util.ArchiveConverter;
import com.talnolio.liverebel.util.ArchiveSingleRoot;
import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.LiveRebelXml;
import com.talnolio.liverebel.util.OverrideLiveRebelXmlUtil;
import com.talnolio.liverebel.util.SanitizeHelper;
import com.talnolio.liverebel.util.ZipDiffUtil;
import com.talnolio.liverebel.util.diff.simple.VersionListing;
import com.talnolio.liverebel.util.diff.simple.ZipSimpleDiffUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadImpl implements Upload {

  private static final Logger log = LoggerFactory.getLogger(UploadImpl.class);

  private CommandCenter center;

  private RestConnection connection;

  /**
   * Turns every server response body into a JSONObject before it is wrapped in a result type.
   */
  private final JsonParser parser;

  /**
   * Input given by the caller, either a directory or an archive file; it is never overwritten,
   * because converted copies go to temp files.
   */
  private File file;

  /**
   * When this or versionId is set, the ids in liverebel.xml are overridden or a new descriptor is
   * created.
   */
  private String applicationId;

  private String versionId;

  /**
   * Local old version to diff against, either an archive file or a directory; passed to the
   * overload as oldVersion.
   */
  private File baseArchive;

  /**
   * Server-side version to diff against, used only when no base archive applies.
   */
  private String baseVersionId;

  /**
   * Only switches on info logging in the two diff paths.
   */
  private boolean verbose;

  /**
   * When true, the overload skips every diff path and uploads the whole archive.
   */
  private boolean full;

  public UploadImpl(CommandCenter center, RestConnection connection, JsonParser parser, boolean verbose, File file) {
    this.center = center;
    this.connection = connection;
    this.parser = parser;
    this.file = file;
    this.verbose = verbose;
  }

  /**
   * Prepares the input and delegates to the overload, so this method only produces a file or
   * folder plus a liverebel.xml. Example: a directory "app" with appId and verId set is packed to
   * a temp zip, rewritten with the new descriptor, uploaded, and both temp zips are deleted
   * afterwards.
   */
  @Override
  public UploadInfo execute() throws DuplicationException, IOException {
    // Collects every temp file this method creates so the finally block removes them on success
    // and on any exception.
    Collection<File> tempFiles = new HashSet<File>();
    try {
    
      // Captured before packing or conversion replaces the file with a temp name; it is sent to
      // the server as originalArchiveName.
      String originalArchiveName = file.getName();
 
      // If file is directory - create temporary zip archive and upload it
      File newVersion;
      if (file.isDirectory()) {
        newVersion = packDirectory(file);
        tempFiles.add(newVersion);
      } else {
        // The converter's temp files are recorded before the null check, so they are still deleted
        // when an unsupported format throws.
        ArchiveConverter converter = new ArchiveConverter(file);
        newVersion = converter.ensureZipArchive();
        tempFiles.addAll(converter.getTempFiles());
      
        if (null == newVersion) {
          throw new IllegalArgumentException("Invalid file - only zip, tar, tar.gz, tar.bz2, tgz, tbz2 archives are allowed.");
        }
      }
    
      // Handle potential single root dir
      ArchiveSingleRoot.processSingleRootDir(newVersion, LiveApplicationUtil.findApplicationType(newVersion));

      // Now the file has been recreated (maybe)
      LiveRebelXml newLiveRebelXml = LiveApplicationUtil.findLiveRebelXml(newVersion);
      // Override the liverebel.xml
      if (applicationId != null || versionId != null) {
        if (newVersion.isFile()) {
          // override the xml to the archive
          newVersion = OverrideLiveRebelXmlUtil.overrideOrCreateXML(newVersion, applicationId, versionId);
          // The overridden archive is a new temp file, so it is tracked for deletion and its
          // descriptor is read again.
          tempFiles.add(newVersion);
          newLiveRebelXml = LiveApplicationUtil.findLiveRebelXml(newVersion);
        }
        // Will be folder here - we are not able to modify the xml itself, thus lets assemble in-memory
        else {
          // A folder with no descriptor of its own has nothing to fall back on, so both ids are
          // required.
          if (newLiveRebelXml == null && (applicationId == null || versionId == null)) {
            throw new RuntimeException("ERROR! Both \"-app\" and \"-ver\" must be given to create new liverebel.xml!");
          }
          // Any id that was not given falls back to the folder's existing descriptor. The deployer
          // type is taken from that descriptor when there is one.
          newLiveRebelXml = new LiveRebelXml((applicationId != null) ? applicationId : newLiveRebelXml.getApplicationId(), (versionId != null) ? versionId : newLiveRebelXml.getVersionId(),
              (newLiveRebelXml != null) ? newLiveRebelXml.getDeployerType() : null);
        }
      }

      // Reached when there is no descriptor and no ids were given; no upload is attempted without
      // one.
      if (newLiveRebelXml == null) {
        throw new IllegalArgumentException("Valid 'liverebel.xml' not found from the " + ((newVersion.isDirectory()) ? "directory" : "archive") + ".");
      }

      // The temp files stay alive until this call returns, because the overload still reads them
      // while uploading.
      return execute(newVersion, newLiveRebelXml, baseArchive, baseVersionId, originalArchiveName);
    }
    finally {
      // deleteQuietly ignores failures, so a cleanup error cannot hide the upload result or the
      // original exception.
      if (!tempFiles.isEmpty()) {
        for (File tempFile : tempFiles) {
          FileUtils.deleteQuietly(tempFile);
        }
      }
    }

  }

  public String getApplicationId() {
    return applicationId;
  }

  public File getBaseArchive() {
    return baseArchive;
  }

  public String getBaseVersionId() {
    return baseVersionId;
  }

  public File getFile() {
    return file;
  }

  public String getVersionId() {
    return versionId;
  }

  public boolean isFull() {
    return full;
  }

  /**
   * Every setter returns this so calls can be chained before execute().
   */
  @Override
  public Upload setApplicationId(String applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  @Override
  public Upload setBaseArchive(File baseArchive) {
    this.baseArchive = baseArchive;
    return this;
  }

  @Override
  public Upload setBaseVersionId(String baseVersionId) {
    this.baseVersionId = baseVersionId;
    return this;
  }

  @Override
  public Upload setFull(boolean full) {
    this.full = full;
    return this;
  }

  @Override
  public Upload setVersionId(String versionId) {
    this.versionId = versionId;
    return this;
  }

  /**
   * Checks cases in a fixed order: the full flag wins; two archive files get a binary diff;
   * otherwise a listing of the old version is built from the local base or fetched from the
   * server. Example: full false, no base archive, no base version id, and an application with no
   * versions yields a null listing and so a whole upload.
   */
  protected UploadInfo execute(File newVersion, LiveRebelXml newLiveRebelXml, File oldVersion, String oldVersionId, String originalArchiveName) throws DuplicationException, IOException {

    VersionListing oldVersionListing = null;
    if (full) {
      return performFullUpload(newVersion, originalArchiveName);
    } else if (oldVersion != null && oldVersion.isFile() && newVersion.isFile()) {
      return performBinaryDiffUpload(oldVersion, newVersion, newLiveRebelXml, originalArchiveName);
    } else if (oldVersion != null && oldVersion.isFile() && newVersion.isDirectory()) {
      // A folder cannot be binary-diffed, so the base archive is reduced to a listing instead.
      oldVersionListing = VersionListing.createFrom(oldVersion);
    } else if (oldVersion != null && oldVersion.isDirectory()) {
      oldVersionListing = VersionListing.createFromDirectory(oldVersion);
    } else if (oldVersionId != null) {
      // Yields null when the server reports the version as missing, which leads to a whole upload.
      oldVersionListing = loadVersionListing(newLiveRebelXml.getApplicationId(), oldVersionId);
    } else {
      oldVersionListing = loadLatestVersionListing(newLiveRebelXml.getApplicationId());
    }

    // A null listing means there is no old version to compare against.
    if (oldVersionListing != null) {
      return performSimpleDiffUpload(newVersion, newLiveRebelXml, oldVersionListing, originalArchiveName);
    } else {
      // if newVersion is a directory then create a temporary zip of that
      // since we need to upload it as a complete zip file
      if (newVersion.isDirectory()) {

        // Both archives are declared outside the try so the finally block can delete them;
        // deleteQuietly accepts null for a step not reached.
        File newVersionArchived = null;

        File newVersionArchivedWithXml = null;

        // when uploading folder, always check if liverebel.xml is already there first.
        // if the matching liverebel.xml is already inside, then just simply rebuild
        // the archive and upload without overriding any xml-s,
        // otherwise first add it and then upload the archive.
        try {
          // The descriptor is read from the folder itself, since the resolved one may have been
          // built in memory only.
          LiveRebelXml lrXml = LiveApplicationUtil.findLiveRebelXml(newVersion);

          // pack the folder
          newVersionArchived = packDirectory(newVersion);

          // When the folder already carries a matching descriptor, the packed archive is uploaded
          // without rewriting it.
          if (lrXml != null && lrXml.equals(newLiveRebelXml)) {
            return performFullUpload(newVersionArchived, originalArchiveName);
          }

          // add version xml to the newly created archive
          newVersionArchivedWithXml = OverrideLiveRebelXmlUtil.overrideOrCreateXML(newVersionArchived, newLiveRebelXml.getApplicationId(), newLiveRebelXml.getVersionId());

          // The rewritten archive is a separate file from the packed one, so the finally block
          // deletes both.
          return performFullUpload(newVersionArchivedWithXml, originalArchiveName);
        } finally {
          FileUtils.deleteQuietly(newVersionArchivedWithXml);
          FileUtils.deleteQuietly(newVersionArchived);
        }
      } else {
        // An archive with no version to diff against is uploaded whole.
        return performFullUpload(newVersion, originalArchiveName);
      }
    }
  }

  protected VersionListing getVersionListing(String applicationId, String versionId) {
    // Both path parts are encoded, so ids containing characters such as '/' or spaces stay within
    // one path segment.
    String response = connection.get("apps/" + URLEncodingUtil.encodeForRequestPath(applicationId) + "/" + URLEncodingUtil.encodeForRequestPath(versionId) + "/listing");
    return new VersionListing(parser.parseJSONObject(response));
  }

  /**
   * Returns null when the server has no such application or it has no latest version.
   */
  protected VersionListing loadLatestVersionListing(String applicationId) {
    VersionListing latestVersionListing = null;
    ApplicationInfo application = center.getApplication(applicationId);
    if (application != null) {
      VersionInfo latestVersion = application.getLatestVersion();
      if (latestVersion != null) {
        latestVersionListing = loadVersionListing(applicationId, latestVersion.getId());
      }
    }
    return latestVersionListing;
  }

  protected VersionListing loadVersionListing(String applicationId, String versionId) {
    VersionListing versionListing = null;
    // NotFound is swallowed on purpose so a missing version turns into a whole upload; other
    // errors still propagate.
    try {
      versionListing = getVersionListing(applicationId, versionId);
    } catch (NotFound e) {
      // ignoring
    }
    return versionListing;
  }

  /**
   * Needs a descriptor in the base archive and the same application id on both sides; the server
   * gets the diff plus the old version id, since the new id is inside the new archive's
   * descriptor.
   */
  protected UploadInfo performBinaryDiffUpload(File oldVersion, File newVersion, LiveRebelXml newLiveRebelXml, String originalArchiveName) throws IOException {
    // Old version always comes from old archive
    LiveRebelXml oldLiveRebelXml = LiveApplicationUtil.findLiveRebelXml(oldVersion);
    if (oldLiveRebelXml == null) {
      throw new IllegalArgumentException("Valid 'liverebel.xml' not found from the base archive.");
    }

    // If we are in this method, both of files must be archive files

    if (!oldLiveRebelXml.getApplicationId().equals(newLiveRebelXml.getApplicationId())) {
      throw new IllegalArgumentException("Application names must match in both archives, currently: '" + oldLiveRebelXml.getApplicationId() + "' and '" + newLiveRebelXml.getApplicationId() + "'");
    }
    String applicationId = oldLiveRebelXml.getApplicationId();
    String oldVersionId = oldLiveRebelXml.getVersionId();
    String newVersionId = newLiveRebelXml.getVersionId();

    if (verbose) {
      log.info("Creating archive diff for application {} between versions {} and {}", new Object[]{applicationId, oldVersionId, newVersionId});
    }

    // The prefix is passed through the sanitizer because application and version ids become part
    // of a file name.
    File diffFile = File.createTempFile(SanitizeHelper.sanitizeShort(applicationId + "-" + newVersionId + "_"), ".diff");

    ZipOutputStream diffStream = null;
    try {
      diffStream = new ZipOutputStream(new FileOutputStream(diffFile));
      ZipDiffUtil.makeDiff(oldVersion, newVersion, diffStream);
      return upload(applicationId, oldVersionId, diffFile, originalArchiveName);
    } finally {
      FileUtils.deleteQuietly(diffFile);
      IOUtils.closeQuietly(diffStream);
    }
  }

  /**
   * Posts the archive and its original name to apps/upload and wraps the JSON reply.
   */
  protected UploadInfo performFullUpload(File newVersion, String originalArchiveName) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("file", newVersion);
    params.put("originalArchiveName", originalArchiveName);
    String response = null;
    try {
      response = connection.post("apps/upload", params);
    } catch (Conflict e) {
      // Conflict - 409 could point to duplicate upload
      if (e.getMessage().contains("already exists")) {
        throw new DuplicationException(e.getMessage());
      } else {
        // Conflicts without the "already exists" text are rethrown unchanged.
        throw e;
      }
    }
    return new UploadInfoImpl(parser.parseJSONObject(response));
  }

  protected UploadInfo performSimpleDiffUpload(File newVersion, LiveRebelXml newLiveRebelXml, VersionListing oldVersionListing, String originalArchiveName) throws IOException {
    // The new listing combines the resolved descriptor with the new version's contents, so it also
    // works for a folder whose descriptor was built in memory.
    VersionListing newVersionListing = VersionListing.createFrom(newLiveRebelXml, newVersion);
    if (!oldVersionListing.getApplicationId().equals(newVersionListing.getApplicationId())) {
      throw new IllegalArgumentException("Application names must match in both archives, currently: '" + oldVersionListing.getApplicationId() + "' and '" + newVersionListing.getApplicationId() + "'");
    }
    String applicationId = oldVersionListing.getApplicationId();
    String oldVersionId = oldVersionListing.getVersionId();
    String newVersionId = newVersionListing.getVersionId();

    if (verbose) {
      log.info("Creating archive diff for application {} between versions {} and {}", new Object[]{applicationId, oldVersionId, newVersionId});
    }

    File diffFile = null;
    try {
      diffFile = File.createTempFile(SanitizeHelper.sanitizeShort(applicationId + "-" + newVersionId + "_"), ".diff");

      // This inner try closes the stream before uploading; closing a ZipOutputStream writes the
      // end of the zip, so the posted file is complete.
      ZipOutputStream diffOutputStream = null;
      try {
        diffOutputStream = new ZipOutputStream(new FileOutputStream(diffFile));
        ZipSimpleDiffUtil.makeDiff(newVersion, newLiveRebelXml, oldVersionListing, newVersionListing, diffOutputStream);
      } finally {
        IOUtils.closeQuietly(diffOutputStream);
      }

      // Unlike the binary diff, this path sends the new version id as well.
      return uploadSimpleDiff(applicationId, oldVersionId, newVersionId, diffFile, originalArchiveName);
    } finally {
      FileUtils.deleteQuietly(diffFile);
    }
  }

  /**
   * trimToNull turns blank ids and names into null before they are posted.
   */
  protected UploadInfo upload(String applicationId, String fromVersion, File diff, String originalArchiveName) throws DuplicationException {
    if (!diff.isFile()) {
      throw new IllegalArgumentException("File not found: " + diff);
    }

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("appId", StringUtils.trimToNull(applicationId));
    params.put("from", StringUtils.trimToNull(fromVersion));
    params.put("diff", diff);
    params.put("originalArchiveName", StringUtils.trimToNull(originalArchiveName));

    UploadInfo result;
    try {
      String response = connection.post("apps/upload-diff", params);
      result = new UploadInfoImpl(parser.parseJSONObject(response));
    } catch (Conflict e) {
      // Conflict - 409 could point to duplicate upload
      if (e.getMessage().contains("already exists")) {
        throw new DuplicationException(e.getMessage());
      } else {
        throw e;
      }
    }

    return result;
  }

  /**
   * Same as upload() but posts to apps/upload-simple-diff and adds verId.
   */
  protected UploadInfo uploadSimpleDiff(String applicationId, String oldVersionId, String newVersionId, File diff, String originalArchiveName) throws DuplicationException {
    if (!diff.isFile()) {
      throw new IllegalArgumentException("File not found: " + diff);
    }

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("appId", StringUtils.trimToNull(applicationId));
    params.put("from", StringUtils.trimToNull(oldVersionId));
    params.put("verId", StringUtils.trimToNull(newVersionId));
    params.put("diff", diff);
    params.put("originalArchiveName", StringUtils.trimToNull(originalArchiveName));

    UploadInfo result;
    try {
      String response = connection.post("apps/upload-simple-diff", params);
      result = new UploadInfoImpl(parser.parseJSONObject(response));
    } catch (Conflict e) {
      // Conflict - 409 could point to duplicate upload
      if (e.getMessage().contains("already exists")) {
        throw new DuplicationException(e.getMessage());
      } else {
        throw e;
      }
    }

    return result;
  }

  /**
   * Packs the directory's contents into a temp file ending in ".tmp"; the caller must delete it.
   */
  private File packDirectory(File directory) throws IOException {
    File tempFile = File.createTempFile("lr_", null);
    ZipUtil.pack(directory, tempFile);
    return tempFile;
  }
}
