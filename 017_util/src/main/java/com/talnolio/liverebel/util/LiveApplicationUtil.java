/*
 * Classifies a deployable application, given as an unpacked directory or as an archive, as EAR,
 * WAR or JAR, and reads named entries out of it. findApplicationType decides the type from marker
 * entries, and the entry readers go through getEntry, which either reads a file under the
 * directory or unpacks a zip entry. The location of liverebel.xml depends on the detected type, so
 * findLiveRebelXmlContents calls findApplicationType before reading. getDefaultContextPath derives
 * a context path from an id by replacing every character that is not a letter or digit with a
 * hyphen.
 */
package com.talnolio.liverebel.util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.ZipUtil;

public class LiveApplicationUtil {

  private static final Logger log = LoggerFactory.getLogger(LiveApplicationUtil.class);

  public static final String TYPE_JAR = "JAR";
  public static final String TYPE_WAR = "WAR";
  public static final String TYPE_EAR = "EAR";

  private static final String META_INF = "META-INF";
  private static final String WEB_INF = "WEB-INF";
  private static final String CLASSES = "classes";

  public static final String WEB_INF_CLASSES_PREFIX = WEB_INF + '/' + CLASSES + '/';

  /**
   * Any one of these entries marks an archive as a WAR, while the directory branch only checks
   * that a WEB-INF directory exists.
   */
  private static final String[] WAR_ARCHIVE_ENTRIES = new String[] {
          WEB_INF + '/',
          WEB_INF + '/' + "web.xml",
          WEB_INF_CLASSES_PREFIX + "liverebel.xml"
  };

  /**
   * The EAR check runs first, so an application that has both META-INF/application.xml and WEB-INF
   * is reported as EAR; anything matching neither check, such as an empty directory, falls back to
   * JAR.
   */
  public static String findApplicationType(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }

    if (application.isDirectory()) {
      File appXml = new File(new File(application, META_INF), "application.xml");
      if (appXml.isFile()) {
        return TYPE_EAR;
      }
      File webInf = new File(application, WEB_INF);
      if (webInf.isDirectory()) {
        return TYPE_WAR;
      }
      return TYPE_JAR;
    }
    else {
      if (ZipUtil.containsEntry(application, META_INF + '/' + "application.xml")) {
        return TYPE_EAR;
      }
      if (ZipUtil.containsAnyEntry(application, WAR_ARCHIVE_ENTRIES)) {
        return TYPE_WAR;
      }
      return TYPE_JAR;
    }
  }

  /**
   * Collects the paths of the ejb, java and web modules in the order the parser reports them; the
   * LinkedHashSet keeps that order and drops repeated paths. An application without
   * META-INF/application.xml, such as a WAR or JAR, makes this throw.
   */
  public static Set findEarModulePaths(File application) {
    if (application == null) {
      throw new IllegalArgumentException("Application must be provided.");
    }
    if (!application.exists()) {
      throw new IllegalArgumentException("Application not found: " + application);
    }

    byte[] contents = getEntry(application, META_INF + '/' + "application.xml");
      if (contents == null) {
        throw new IllegalArgumentException("application.xml not found in '" + application + "'.");
      }

    final Set result = new LinkedHashSet();
    // Only module paths are kept; the display name, description and web context root are ignored.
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
   * Returns null when the application has no liverebel.xml at the location that matches its type.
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
    // For a WAR the file is looked up as WEB-INF/classes/liverebel.xml; for an EAR or JAR it is
    // looked up as liverebel.xml at the root.
    if (TYPE_WAR.equals(findApplicationType(application))) {
      name = WEB_INF_CLASSES_PREFIX + name;
    }

    return getEntry(application, name);
  }

  /**
   * Entry names always use '/'; a null result means the entry was not found, and callers check for
   * it.
   */
  private static byte[] getEntry(File root, String name) {
    byte[] result = null;

    if (root.isDirectory()) {
      // Converts the '/' separators of the entry name to the platform separator so the name can be
      // resolved as a file path.
      File file = new File(root, name.replace('/', File.separatorChar));
      log.debug("Checking {}", file);
      if (file.exists()) {
        try {
          result = FileUtils.readFileToByteArray(file);
        }
        catch (IOException e) {
          // A read failure is passed to ErrorUtil.logAndRethrow, and whatever that returns is
          // thrown.
          throw ErrorUtil.logAndRethrow(e);
        }
      }
    }
    else {
      log.debug("Looking for {} at {}", name, root);
      result = ZipUtil.unpackEntry(root, name);
    }
    return result;
  }

  public static String getDefaultContextPath(String appId) {
    return sanitize(appId);
  }

  /**
   * Keeps the length unchanged and maps each non letter or digit to '-', so "my app_1.0" becomes
   * "my-app-1-0"; letters outside ASCII are kept because Character.isLetterOrDigit is
   * Unicode-aware.
   */
  static String sanitize(String input) {
    StringBuffer sb = new StringBuffer(input);
    for (int i = 0; i < sb.length(); i++) {
      if (!Character.isLetterOrDigit(sb.charAt(i))) {
        sb.setCharAt(i, '-');
      }
    }
    return sb.toString();
  }
}
