/*
 * Maps a class to the resource that holds its bytecode, then to that resource's URL and, for
 * classes packed in a jar, to the jar file on disk. getJarFile builds on getURL, which builds on
 * getResourceName, while ResourceUtils handles jar-URL checks and the conversion from URL to file.
 */
package com.talnolio.liverebel.util;

import java.io.File;
import java.net.URL;

public class ClassUtils {

  /**
   * Package-visible so that callers can recognise the not-a-jar failure of getJarFile by its
   * message.
   */
  static final String ERR_MSG_PREFIX_NOT_JAR = "not jarURL: ";

  /**
   * @param klass 
   * @return Java source Class name converted to resource name, for example
   * <code>com/talnolio/liverebel/util/ClassUtils.class</code>.
   */
  public static String getResourceName (Class<?> klass) {
    // Nested classes keep their "$", e.g. "a.b.Outer$Inner" becomes "a/b/Outer$Inner.class".
    String name = klass.getName ().replace ('.', '/') + ".class";
    return name;
  }

  /**
   * Returns URL for Class.
   * 
   * @throws IllegalArgumentException When URL can't be determined
   */
  public static URL getURL (Class<?> klass) {
    ClassLoader cl = klass.getClassLoader ();
    String resourceName = getResourceName (klass);
    // A null loader means the class was loaded by the bootstrap loader, so the system loader is
    // asked instead.
    if (cl == null) {
      // No class loader of its own - fall back to the system class loader
      URL sysRes = ClassLoader.getSystemResource (resourceName);
      if (sysRes == null) {
        throw new IllegalArgumentException ("Given class " + klass.getCanonicalName ()
            + " doesn't have a 'regular' classloader and system classloader was also unable to locate it");
      }
      return sysRes;
    }

    // In this branch a resource the loader cannot find gives null rather than an exception.
    URL location = cl.getResource (resourceName);
    return location;
  }

  /**
   * Returns the jar file where the class is loaded from.
   * 
   * @throws IllegalArgumentException when <code>klass</code> isn't loaded from jar file
   * (thus URL for Class doesn't start with "jar:").
   */
  public static File getJarFile (Class<?> klass) {

    URL url = getURL (klass);
    // FIXME - consider class loaded from WEB-INF/classes
    // WEB-INF/sites/siteId/deployer/tmp/*.properties
    // FIXME also handle something like lr-test-servlettest-runner.jar!/
    if(!ResourceUtils.isJarURL(url)) {
      // Any URL that ResourceUtils does not accept as a jar URL, such as a file URL into a classes
      // folder, ends up here.
      throw new IllegalArgumentException (ERR_MSG_PREFIX_NOT_JAR
          + url);
    }

    URL jarUrl = ResourceUtils.extractJarFileURL (url);
    File jarFile = ResourceUtils.getFile (jarUrl);
    return jarFile;
  }


}
