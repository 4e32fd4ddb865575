package com.talnolio.liverebel.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Conversions of resource URLs: jar URLs ("jar:file:/a.jar!/b/C.class") to the jar's own URL, and
 * file URLs to files.
 */
public abstract class ResourceUtils {

  private static final String JAR_URL_SEPARATOR = "!/";

  public static boolean isJarURL(URL url) {
    String protocol = url.getProtocol();
    return "jar".equals(protocol) || "zip".equals(protocol) || "wsjar".equals(protocol);
  }

  /**
   * "jar:file:/a.jar!/b/C.class" gives "file:/a.jar".
   */
  public static URL extractJarFileURL(URL jarUrl) {
    String file = jarUrl.getFile();
    int separator = file.indexOf(JAR_URL_SEPARATOR);
    String jarFile = separator == -1 ? file : file.substring(0, separator);
    try {
      return new URL(jarFile);
    } catch (MalformedURLException e) {
      // a plain path, as a "zip:" URL holds
      try {
        return new File(jarFile).toURI().toURL();
      } catch (MalformedURLException e2) {
        throw new IllegalArgumentException("Not a jar file URL: " + jarUrl, e2);
      }
    }
  }

  /**
   * @throws IllegalArgumentException when the URL is not a file URL
   */
  public static File getFile(URL url) {
    if (!"file".equals(url.getProtocol())) {
      throw new IllegalArgumentException("Cannot resolve to a file, not a file URL: " + url);
    }
    try {
      return new File(url.toURI().getSchemeSpecificPart());
    } catch (URISyntaxException e) {
      // not a valid URI, e.g. with unencoded spaces
      return new File(url.getFile());
    }
  }
}
