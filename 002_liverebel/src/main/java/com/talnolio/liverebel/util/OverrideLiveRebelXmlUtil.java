package com.talnolio.liverebel.util;

import com.talnolio.liverebel.util.LiveApplicationUtil.ApplicationType;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Copies an application archive with its liverebel.xml set to a given application and version.
 */
public class OverrideLiveRebelXmlUtil {

  /**
   * A new temporary archive (the caller deletes it) equal to the given one except for its
   * liverebel.xml: the given ids replace those of the archive's own liverebel.xml, or make a new one
   * when it has none (then both are needed).
   */
  public static File overrideOrCreateXML(File archive, String applicationId, String versionId) {
    if (!archive.isFile()) {
      throw new IllegalArgumentException("File not found: " + archive.getAbsolutePath());
    }
    // tar, tar.gz and the like are read through their zip form
    ArchiveConverter converter = new ArchiveConverter(archive);
    File target = null;
    try {
      File zip = converter.ensureZipArchive();
      if (zip == null) {
        throw new IllegalArgumentException("Not an application archive: " + archive.getAbsolutePath());
      }
      String location = getLiveRebelXMLLocationByType(zip);
      byte[] current = ZipUtil.unpackEntry(zip, location);
      LiveRebelXml xml = current == null ? null : LiveRebelXml.parse(current);
      if (xml == null && (applicationId == null || versionId == null)) {
        throw new IllegalArgumentException("Both -app and -ver must be given to create a new liverebel.xml");
      }
      LiveRebelXml result = new LiveRebelXml(
          applicationId != null ? applicationId : xml.getApplicationId(),
          versionId != null ? versionId : xml.getVersionId(),
          xml != null ? xml.getDeployerType() : null);

      ApplicationType type = LiveApplicationUtil.findApplicationType(archive);
      target = File.createTempFile("liverebel-", type == ApplicationType.ZIP ? ".zip" : "." + type.name().toLowerCase());
      ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
      try {
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
          if (!entry.getName().equals(location)) {
            out.putNextEntry(new ZipEntry(entry.getName()));
            IOUtils.copy(in, out);
            out.closeEntry();
          }
        }
        out.putNextEntry(new ZipEntry(location));
        out.write(result.getAsXml().getBytes("UTF-8"));
        out.closeEntry();
      } finally {
        IOUtils.closeQuietly(in);
        out.close();
      }
      return target;
    } catch (IOException e) {
      FileUtils.deleteQuietly(target);
      throw new RuntimeException("Unable to write liverebel.xml into " + archive + ": " + e.getMessage(), e);
    } finally {
      converter.cleanup();
    }
  }

  /**
   * Where liverebel.xml stands in an archive of this type: under WEB-INF/classes in a WAR, under
   * liverebel/ in a ZIP that holds one there (read first by LiveApplicationUtil), at the root otherwise.
   */
  public static String getLiveRebelXMLLocationByType(File archive) {
    ApplicationType type = LiveApplicationUtil.findApplicationType(archive);
    if (type == ApplicationType.WAR) {
      return "WEB-INF/classes/liverebel.xml";
    }
    String zipLocation = "liverebel/liverebel.xml";
    if (type == ApplicationType.ZIP && (archive.isDirectory() ? new File(archive, zipLocation).isFile() : ZipUtil.containsEntry(archive, zipLocation))) {
      return zipLocation;
    }
    return "liverebel.xml";
  }
}
