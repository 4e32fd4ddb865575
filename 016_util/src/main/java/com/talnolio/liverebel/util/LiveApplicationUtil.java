/*
 * Classifies an application, given as an exploded directory or an archive file, as EAR, WAR or
 * JAR, and reads named entries from it. The public methods first check that the argument is
 * non-null and exists. Entries are read through getEntry, which uses the file system for a
 * directory and the zip otherwise, and returns null for a missing entry. findEarModulePaths feeds
 * META-INF/application.xml to AppXmlParser and collects module paths through an anonymous handler.
 */
package com.talnolio.liverebel.util;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveApplicationUtil {

  private static final Logger log = LoggerFactory.getLogger(LiveApplicationUtil.class);
  
  public static final String TYPE_JAR = "JAR";
  public static final String TYPE_WAR = "WAR";
  public static final String TYPE_EAR = "EAR";

  private static final String META_INF = "META-INF";
  private static final String WEB_INF = "WEB-INF";
  private static final String CLASSES = "classes";
  public static final String WEB_INF_CLASSES_PREFIX = WEB_INF + "/" + CLASSES + "/";

  /**
   * A packed archive counts as a WAR if it holds any one of these entries.
   */
  private static final String[] WAR_ARCHIVE_ENTRIES = new String[] {
    WEB_INF + "/",
    WEB_INF + "/web.xml",
    WEB_INF + "/" + CLASSES + "/" + "liverebel.xml"
  };

  /**
   * EAR is checked before WAR, so an application that has both META-INF/application.xml and
   * WEB-INF is reported as EAR; anything matching neither check is JAR.
   */
  public static String findApplicationType(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }
    if (application.isDirectory()) {
      File appXml = new File(new File(application, META_INF), AppXmlParser.APPLICATION_XML);
      if (appXml.isFile()) { // EAR
        return TYPE_EAR;
      }
      File webInf = new File(application, WEB_INF);
      if (webInf.isDirectory()) { // WAR
        return TYPE_WAR;
      }
      // JAR
      return TYPE_JAR;
    } else {
      if (ZipUtil.containsEntry(application, META_INF + "/" + AppXmlParser.APPLICATION_XML)) {
        return TYPE_EAR;
      }
      if (ZipUtil.containsAnyEntry(application, WAR_ARCHIVE_ENTRIES)) { // WAR
        return TYPE_WAR;
      }
      else { // JAR
        return TYPE_JAR;
      }
    }
  }
  
  /**
   * Returns module paths in the order they appear in application.xml, with duplicates dropped by
   * the LinkedHashSet. A web module contributes its web-uri, so a web module without one adds
   * null, and the display name and description are ignored.
   */
  public static Set findEarModulePaths(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }
    byte[] contents = getEntry(application, META_INF + "/" + AppXmlParser.APPLICATION_XML);
    // A missing descriptor is reported as a bad argument, not as an empty set.
    if (contents == null) {
      throw new IllegalArgumentException("application.xml not found in '" + application + "'.");
    }
    final Set result = new LinkedHashSet();
    AppXmlParser.parse(contents, new AppXmlHandler() {
      public void displayName(String displayName) {
      }
      public void description(String description) {
      }
      public void ejb(String path) {
        module(path);
      }
      public void java(String path) {
        module(path);
      }
      public void web(String path, String contextRoot) {
        module(path);
      }
      private void module(String path) {
        result.add(path);
      }
    });
    return result;
  }

  /**
   * Returns null when the application has no liverebel.xml; otherwise it returns the parsed
   * LiveRebelXml.
   */
  public static LiveRebelXml findLiveRebelXml(File application) {
    byte[] contents = findLiveRebelXmlContents(application);
    if (contents == null) {
      return null;
    }
    return LiveRebelXml.parse(contents);
  }

  public static byte[] findLiveRebelXmlContents(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }
    String name = "liverebel.xml";
    // Only a WAR keeps the descriptor under WEB-INF/classes, so a WAR yields
    // WEB-INF/classes/liverebel.xml, while an EAR or JAR is read at its root.
    if (TYPE_WAR.equals(findApplicationType(application))) {
      name = WEB_INF_CLASSES_PREFIX + name;
    }
    return getEntry(application, name);
  }

  /**
   * The name always uses '/' as zip entries do, and for a directory it is converted to the
   * platform separator. The method returns null when the file or entry is absent; a read failure
   * on an existing file is logged at debug and rethrown unchecked.
   */
  private static byte[] getEntry(File root, String name) {
    byte[] result = null;
    if (root.isDirectory()) {
      // Exploded app
      File file = new File(root, name.replace('/', File.separatorChar));
      log.debug("Checking {}", file);
      if (file.exists()) {
        try {
          result = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
          throw ErrorUtil.logAndRethrow(e);
        }
      }
    } else {
      // Packed app
      log.debug("Looking for {} at {}", name, root);
      // ZipUtil also gives null when the archive lacks the entry, which the callers test for.
      result = ZipUtil.unpackEntry(root, name);
    }
    return result;
  }
}
