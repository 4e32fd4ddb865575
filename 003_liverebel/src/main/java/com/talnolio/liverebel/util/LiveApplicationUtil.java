package com.talnolio.liverebel.util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.zeroturnaround.zip.ZipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects the kind of a Java application (EAR, WAR, JAR or plain archive) from a file or exploded
 * directory, and reads its liverebel.xml.
 */
public class LiveApplicationUtil {

  private static final Logger log = LoggerFactory.getLogger(LiveApplicationUtil.class);

  public static enum ApplicationType {
    JAR, WAR, EAR, ZIP
  }

  /**
   * Archive suffixes that mark a file as ZIP type; compound ones such as ".tar.gz" are matched as
   * a whole suffix, not via the last extension.
   */
  public enum ZipApplicationExtension {

    ZIP(".zip"),
    TAR(".tar"),
    TAR_GZ(".tar.gz"),
    TAR_BZ2(".tar.bz2"),
    TGZ(".tgz"),
    TBZ2(".tbz2");

    public final String extension;

    private ZipApplicationExtension(String extension) {
      this.extension = extension;
    }

  }

  public static final String TYPE_JAR = "JAR";
  public static final String TYPE_WAR = "WAR";
  public static final String TYPE_EAR = "EAR";
  public static final String TYPE_ZIP = "ZIP";

  public static final String LIVEREBEL_DIRECTORY = "liverebel";
  private static final String META_INF = "META-INF";
  private static final String WEB_INF = "WEB-INF";
  private static final String CLASSES = "classes";

  public static final String WEB_INF_CLASSES_PREFIX = WEB_INF + "/" + CLASSES + "/";
  public static final String LIVEREBEL_PREFIX = LIVEREBEL_DIRECTORY + "/";
  public static final String META_INF_PREFIX = META_INF + "/";
  /**
   * Any one of these entries is enough to classify an archive as a WAR, so an archive with only
   * WEB-INF/classes/liverebel.xml still counts.
   */
  private static final String[] WAR_ARCHIVE_ENTRIES = new String[] {
      WEB_INF + "/",
      WEB_INF + "/web.xml",
      WEB_INF_CLASSES_PREFIX + "liverebel.xml" };


  /**
   * @param archive if it is actual application directory or archive
   * @return JAR, WAR, EAR according to the fact what declaration we can find first,
   * ZIP for any other archive
   */
  public static ApplicationType findApplicationType(File archive) {
    if (null == archive) {
      throw new IllegalArgumentException("archive can't be null");
    }
    ApplicationType type;
    // Extension wins for files; content is inspected only when the name gives no answer, and
    // directories are always inspected.
    if (archive.isFile()) {
      type = findApplicationTypeByExtension(archive);
      if (null == type) {
        type = findJavaArchiveTypeByContent(archive);
      }
    }
    else {
      type = findJavaArchiveTypeByContent(archive);
    }
    return type;
  }

  /**
   *
   * @param archive application archive
   * @param filenameHint specified client-side file name (for extension detection)
   * @return application type
   */
  public static ApplicationType findApplicationType(File archive, String filenameHint) {
    if (archive == null) {
      throw new IllegalArgumentException("archive can't be null");
    }
    ApplicationType type = null;
    // The hint takes priority over the file's own name, so an uploaded temp file with a
    // meaningless name can still be typed by its client-side name.
    if (filenameHint != null) {
      type = findApplicationTypeByExtension(filenameHint);
    }
    if (null == type) {
      type = findApplicationType(archive);
    }
    return type;
  }

  /**
   * @param application if it is actual application directory or archive
   * @return JAR, WAR or EAR according to the fact what declaration we can find first,
   * ZIP for any other archive
   */
  public static ApplicationType findJavaArchiveTypeByContent(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }
    // The checks run EAR, then WAR, then JAR, because an EAR or WAR may also carry a manifest;
    // reordering would misclassify them as JAR.
    if (application.isDirectory()) {
      // look for EAR
      File appXml = new File(new File(application, META_INF), "application.xml");
      if (appXml.isFile()) {
        return ApplicationType.EAR;
      }
      // look for WAR
      File webInf = new File(application, WEB_INF);
      if (webInf.isDirectory()) {
        return ApplicationType.WAR;
      }
      // look for JAR
      File manifest = new File(new File(application, META_INF), "MANIFEST.MF");
      if (manifest.isFile()) {
        return ApplicationType.JAR;
      }
    }
    else {
      if (ZipUtil.containsEntry(application, META_INF_PREFIX + "application.xml")) {
        return ApplicationType.EAR;
      }
      if (ZipUtil.containsAnyEntry(application, WAR_ARCHIVE_ENTRIES)) {
        return ApplicationType.WAR;
      }
      if (ZipUtil.containsEntry(application, META_INF_PREFIX + "MANIFEST.MF")) {
        return ApplicationType.JAR;
      }
    }
    // every other type we marked as ZIP archive
    return ApplicationType.ZIP;
  }
  /**
   * Searches for application type by it's extension
   * @param application application to detect
   * @return JAR, WAR, EAR for specific extensions, ZIP for any other archive extension, returns null for other files
   */
  public static ApplicationType findApplicationTypeByExtension(File application) {
    if (application == null) {
      return null;
    }
    else {
      return findApplicationTypeByExtension(application.getName());
    }
  }

  public static ApplicationType findApplicationTypeByExtension(String filename) {
    if (filename == null) {
      return null;
    }

    String extension = FilenameUtils.getExtension(filename);

    // The last extension is compared case-insensitively, so "App.WAR" is a WAR but "app.war.zip"
    // falls through to the ZIP checks.
    if (ApplicationType.EAR.name().equalsIgnoreCase(extension)) {
      return ApplicationType.EAR;
    }
    if (ApplicationType.WAR.name().equalsIgnoreCase(extension)) {
      return ApplicationType.WAR;
    }
    if (ApplicationType.JAR.name().equalsIgnoreCase(extension)) {
      return ApplicationType.JAR;
    }
    for (ZipApplicationExtension ext : ZipApplicationExtension.values()) {
      // Lowercased so ".TAR.GZ" also matches; only the suffix is checked, giving ZIP for
      // "x.tar.gz" even though its last extension is "gz".
      String lowerFilename = filename.toLowerCase();
      if (lowerFilename.endsWith(ext.extension)) {
        return ApplicationType.ZIP;
      }
    }
    return null;
  }

  /**
   * Returns EAR module archive paths collected from application.xml.
   * @param application EAR application archive
   * @return EAR module archive paths
   */
  public static Set<String> findEarModulePaths(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }

    byte[] contents = getEntry(application, META_INF_PREFIX + "application.xml");
    if (contents == null) {
      throw new IllegalArgumentException("application.xml not found in '" + application + "'.");
    }

    // Insertion order keeps paths in application.xml order and duplicate module paths collapse to
    // one.
    final Set<String> result = new LinkedHashSet<String>();
    AppXmlParser.parse(contents, new AppXmlHandler() {

      public void displayName(String displayName) {}

      public void description(String description) {}

      public void ejb(String path) {
        module(path);
      }

      public void java(String path) {
        module(path);
      }

      public void libraryDirectory(String libraryDirectory) {}

      public void web(String path, String contextRoot) {
        module(path);
      }

      private void module(String path) {
        result.add(path);
      }

    });
    return result;
  }

  public static LiveRebelXml findLiveRebelXml(File application) {
    return findLiveRebelXml(application, null);
  }

  public static LiveRebelXml findLiveRebelXml(File application, String prefix) {
    byte[] contents = findLiveRebelXmlContents(application, prefix);
    if (contents == null) {
      return null;
    }

    return LiveRebelXml.parse(contents);
  }

  public static LiveRebelXml findLiveRebelXml(ZipInputStream applicationAsStream) {
    byte[] contents = findLiveRebelXmlContents(applicationAsStream);
    if (contents == null) {
      return null;
    }

    return LiveRebelXml.parse(contents);
  }


  public static byte[] findLiveRebelXmlContents(File application) {
    return findLiveRebelXmlContents(application, null);
  }

  public static byte[] findLiveRebelXmlContents(File application, String prefix) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }

    // Normalises the prefix to end in a slash: "mod" and "mod/" both become "mod/", null becomes
    // empty.
    prefix = prefix == null ? "" : prefix + (prefix.endsWith("/") ? "" : "/");

    // The type comes from the whole application, not from the prefixed location.
    ApplicationType applicationType = findApplicationType(application);
    if (ApplicationType.WAR == applicationType) {
      return getEntry(application, prefix + WEB_INF_CLASSES_PREFIX + "liverebel.xml");
    }
    // Plain archives look under liverebel/ first and fall back to the root; every type other than
    // WAR and ZIP reads only the root entry.
    if (ApplicationType.ZIP == applicationType) {
      byte[] contents = getEntry(application, prefix + LIVEREBEL_PREFIX + "liverebel.xml");
      if (contents == null) {
        return getEntry(application, prefix + "liverebel.xml");
      }

      return contents;
    }
    return getEntry(application, prefix + "liverebel.xml");
  }

  public static byte[] findLiveRebelXmlContents(ZipInputStream applicationAsStream) {
    if (applicationAsStream == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    byte[] contents = null;
    ZipEntry entry;
    String name = "liverebel.xml";
    String warName = WEB_INF_CLASSES_PREFIX + "liverebel.xml";
    try {
      while ((entry = applicationAsStream.getNextEntry()) != null) {
        // The first matching entry wins, whether at the root or under WEB-INF/classes, so entry
        // order in the stream decides between them.
        if (name.equals(entry.getName()) || warName.equals(entry.getName())) {
          // Reads to the end of the current entry only, since ZipInputStream reports end of stream
          // at entry boundaries.
          contents = IOUtils.toByteArray(applicationAsStream);
          break;
        }
        applicationAsStream.closeEntry();
      }
      return contents;
    } catch (IOException e) {
      throw ErrorUtil.rethrow(e);
    }
  }

  /**
   * Check for JAR entry name overlapping in EAR.
   * <p>
   * The check can be only made if module contains <code>liverebel.xml</code>. The application id from
   * liverebel.xml is used as module name. If some module doesn't have liverebel.xml
   * then we consider it doesn't reach the minimal needed support for isolation.
   * <p>
   * For those modules that contain liverebel.xml we check that the application id is unique over all
   * modules and the EAR's own liverebel.xml.
   * @param application JavaEE application
   * @throws IOException when application can't be read
   */
  public static void checkEarModuleLiveRebelXml(File application) throws IOException {
    Set<String> earModulePaths = LiveApplicationUtil.findEarModulePaths(application);
    Set<String> moduleNames = new LinkedHashSet<String>();
    LiveRebelXml appXml = LiveApplicationUtil.findLiveRebelXml(application);

    // The EAR's own application id is seeded first so any module reusing it is rejected too.
    if (appXml != null) {
      moduleNames.add(appXml.getApplicationId());
    }
    ZipFile appZip = null;
    try {
      appZip = new ZipFile(application);
      for (String path: earModulePaths) {
        ZipEntry moduleEntry = appZip.getEntry(path);
        // Missing entries and those with size zero or unknown size (-1) are skipped without error.
        if (moduleEntry != null && moduleEntry.getSize() > 0) {
          ZipInputStream zis = null;
          LiveRebelXml moduleXml = null;
          try {
            zis = new ZipInputStream(new BufferedInputStream(appZip.getInputStream(moduleEntry)));
            moduleXml = LiveApplicationUtil.findLiveRebelXml(zis);
          } finally {
            // Closed before the next module is opened so only one nested stream is held at a time.
            IOUtils.closeQuietly(zis);
          }
          // Modules without liverebel.xml are left out of the uniqueness check rather than failing
          // it.
          if (moduleXml == null) {
            // consider we can't detect application id for that module
            continue;
          }

          String applicationId = moduleXml.getApplicationId();
          // Throws on the first repeated id, naming the module path where it was found.
          if (moduleNames.contains(applicationId)) {
            throw new IllegalArgumentException("EAR module name in liverebel.xml overlaps with existing module: " + path);
          } else {
            moduleNames.add(applicationId);
          }
        }
      }
    } finally {
      if (appZip != null) {
        appZip.close();
      }
    }
  }

  private static byte[] getEntry(File root, String name) {
    byte[] result = null;
    if (root.isDirectory()) {
      // Entry names always use '/', so they are converted to the platform separator to resolve
      // inside an exploded directory.
      File file = new File(root, name.replace('/', File.separatorChar));
      log.trace("Checking {}", file);
      // Returns null when the entry is missing, matching the archive branch, so callers can treat
      // absence uniformly.
      if (file.exists()) {
        try {
          result = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
          throw ErrorUtil.logAndRethrow(e);
        }
      }
    } else {
      log.trace("Looking for {} at {}", name, root);
      result = ZipUtil.unpackEntry(root, name);
    }
    return result;
  }
  
  /**
   * @param appId application id
   * @return default context path for Web application with given application id.
   */
  public static String getDefaultContextPath(String appId) {
    // "ROOT" maps to the empty context path; any other id is passed through
    // SanitizeHelper.sanitizeNoHash.
    return "ROOT".equals(appId) ? "" : SanitizeHelper.sanitizeNoHash(appId);
  }
}
