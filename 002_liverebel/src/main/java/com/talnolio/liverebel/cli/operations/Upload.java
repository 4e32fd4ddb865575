/*
 * Uploads an application archive, either whole or as a diff against an earlier archive, and can
 * attach a metadata file to the version it creates. When -app or -ver is given, the archive is
 * swapped for the file returned by OverrideLiveRebelXmlUtil with those values, and that file is
 * deleted after the upload, whether it succeeded or failed. The upload helpers print SUCCESS, or
 * details in verbose mode, and on failure print a FAILURE line and throw Exit with status 1.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.cli.Exit;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.Return;
import com.talnolio.liverebel.util.LiveRebelXml;
import com.talnolio.liverebel.util.OverrideLiveRebelXmlUtil;
import com.talnolio.liverebel.util.ZipDiffUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

@Parameters(commandDescription = "uploads new application version")
public class Upload implements Operation {

  @Parameter(names = "-file", description = "path of the file to be uploaded", required = true)
  public File file;

  @Parameter(names = "-diff-from", description = "path of the previous version archive to upload only a diff", required = false)
  public File from;
  
  @Parameter(names = "-app", description = "The new application name, put into liverebel.xml, overrides if liverebel.xml exists or creates a new xml with the specified value", required = false)
  public String app;
  
  @Parameter(names = "-ver", description = "The new version number, put into liverebel.xml, overrides if liverebel.xml exists or creates a new xml with the specified value", required = false)
  public String ver;
  
  @Parameter(names = "-metadata", description = "path of the metadata file associated with this version, will be viewable later", required = false)
  public File meta;

  @Override
  public void perform(CommandCenter command) {
	  Boolean tempFileCreated = false;
	  if (app != null || ver != null) {
		  // The field itself is reassigned, so both the full and the diff upload read the returned
		  // file; the flag makes the finally block delete it.
		  file = OverrideLiveRebelXmlUtil.overrideOrCreateXML(file, app, ver);
		  tempFileCreated = true;
	  }
	  try {
	      UploadInfo info;
	      if (from == null) {
	        info = performUpload(command, file);
	      } else {
	        info = performDiffUpload(command);
	      }
	      // Metadata is tied to the application and version reported by the upload, not to -app or
	      // -ver.
	      if (meta != null) {
	        uploadMetadata(command, meta, info);
	      }
	  } finally {if (tempFileCreated) FileUtils.deleteQuietly(file);}
  }
 
  /**
   * Reads liverebel.xml from both archives, requires the same application id, writes a zip diff to
   * the working directory, uploads it against the old version and deletes the diff file.
   */
  private UploadInfo performDiffUpload(CommandCenter command) {
    if (!from.isFile()) {
      throw new IllegalArgumentException("File not found: " + from.getAbsolutePath());
    }
    Name nameCommand = new Name();
    nameCommand.file = from;
    LiveRebelXml initialArchiveXml = nameCommand.getLiveRebelXml();
    String appId = initialArchiveXml.getApplicationId();

    // The same Name object is reused; swapping its file makes the next call read the new archive.
    nameCommand.file = file;

    LiveRebelXml newArchiveXml = nameCommand.getLiveRebelXml();
    String newAppId = newArchiveXml.getApplicationId();
    if (!appId.equals(newAppId)) {
      throw new IllegalArgumentException(
          "Application names must match in both archives, " + "currently: '" + appId + "' and '" + newAppId + "'");
    }

    if (command.getVerbose()) {
      System.out.println(String.format("Creating archive diff for application %s between versions %s and %s", appId,
          initialArchiveXml.getVersionId(), newArchiveXml.getVersionId()));
    }

    String fromVersion = initialArchiveXml.getVersionId();
    // Example: application "shop" with new version "1.2" gives "shop-1.2.diff", relative to the
    // working directory.
    String path = appId + "-" + newArchiveXml.getVersionId() + ".diff";
    File diffFile = new File(path);
    try {
      ZipOutputStream diffStream = new ZipOutputStream(new FileOutputStream(path));

      ZipDiffUtil.makeDiff(from, file, diffStream);

      // The old archive's version is passed with the diff file as the base it was made from.
      UploadInfo info = command.upload(appId, fromVersion, diffFile);
      System.out.println(Return.SUCCESS);

      return info;
    } catch (Throwable e) {
      System.out.println(Return.FAILURE + ": " + e.getMessage());
      throw new Exit(1, e);
    } finally {
      FileUtils.deleteQuietly(diffFile);
    }
  }

  /**
   * Sends the whole archive; a path that is missing or is a directory is rejected before anything
   * is sent.
   */
  public static UploadInfo performUpload(CommandCenter command, File file) {
    if (!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file.getAbsolutePath());
    }
    if (command.getVerbose()) {
      System.out.println("Sending file (" + file.length() + " bytes)...");
    }
    try {

      UploadInfo info = command.upload(file);

      if (!command.getVerbose()) {
        System.out.println(Return.SUCCESS);
      } else {
        System.out.println("File uploaded and new version created:");
        System.out.println(String.format("Application: %s Version: %s", info.getApplicationId(), info.getVersionId()));
      }
      return info;
    } catch (Exception e) {
      System.out.println(Return.FAILURE + ": " + e.getMessage());
      throw new Exit(1, e);
    }
  }

  /**
   * Convenience overload that takes application and version from a completed upload.
   */
  public static boolean uploadMetadata(CommandCenter command, File metadata, UploadInfo upload) {
    return uploadMetadata(command, metadata, upload.getApplicationId(), upload.getVersionId());
  }

  public static boolean uploadMetadata(CommandCenter command, File metadata, String app, String version) {
    if (command.getVerbose()) {
      System.out.println("Sending metadata for application " + app + " version " + version + " (" + metadata.length()
          + " bytes)...");
    }
    try {

      // The result is true when existing metadata for that version was replaced, which verbose
      // mode reports.
      boolean replacedMetadata = command.uploadMetadata(metadata, app, version);
      if (!command.getVerbose()) {
        System.out.println(Return.SUCCESS);
      } else {
        System.out.println("Metadata uploaded for: ");
        System.out.println(String.format("Application: %s Version: %s", app, version));
        if (replacedMetadata)
          System.out.println("Replaced existing metadata");
      }
      return replacedMetadata;
    } catch (Exception e) {
      System.out.println(Return.FAILURE + ": " + e.getMessage());
      throw new Exit(1, e);
    }
  }
}
