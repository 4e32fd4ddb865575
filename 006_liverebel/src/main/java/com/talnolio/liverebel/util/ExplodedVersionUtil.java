/*
 * Finds the version string of the artifact a class belongs to, whether the class was loaded from a
 * jar or from an exploded Maven classes folder. getVersion chooses the source by the class URL.
 * For a jar URL it tries the package specification version, then the jar's Maven pom.properties.
 * Otherwise it finds the classes folder through the "/target/classes/" marker and reads
 * pom.properties there, then that folder's MANIFEST.MF. The private helpers chain from class URL
 * to folder URI to File to Properties or Manifest, and several throw RuntimeException rather than
 * return null when the expected layout is missing.
 */
package com.talnolio.liverebel.util;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.zeroturnaround.zip.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for getting version of class from jar. Currently this uses
 * <code>Package.getSpecificationVersion</code>, so version should have been
 * added to manifest class path, otherwise this method returns <code>null</code>!
 */
public abstract class ExplodedVersionUtil {
  private static final Logger log = LoggerFactory.getLogger(ExplodedVersionUtil.class);


  /**
   * Returns version for the class from manifest, if we're running in class loaded from jar
   * - from properties in case we're running from exploded classes folder. 
   * 
   * @param klass
   * @param groupId e.g. id mvn group id
   * @param artifactId
   * @return version or <code>null</code> if not found
   */
  public static String getVersion(Class<?> klass, String groupId, String artifactId) {
    URL url = ClassUtils.getURL(klass);

    String version = null;
    if (ResourceUtils.isJarURL (url)) {
      // first we try getting specification version, then fall back to reading from pom.properties
      version = getSpecificationVersionFromJar(klass);
      if (version == null) {
        version = getVersionFromMvnPropsOfJar(klass, groupId, artifactId);
      }

      // FIXME when running Ats via lr-test-servlettest-runner.jar, currently we have to set version manually
      if (version == null && (url).toString().contains("lr-test-servlettest-runner.jar")) {
        version = "2.8-FixmeFakeForLrTestServlettestRunner";
      }
    } else {
      // Hmm, not running in jar, thus likely we're running against mvn exploded classes folder, in ats folder.
      if (version == null) {
        String expectedClassesFolderSubstr = "/target/classes/";
        // first we try getting version from mvn properties
        version = getVersionFromMvnProps(klass, groupId, artifactId, expectedClassesFolderSubstr);
        if (version == null) {
          // then we try to get specification version from manifest. It's possible in case
          // mvn jar plugin is configured to add specification version
          version = getSpecificationVersionFromExplodedManifest(klass, expectedClassesFolderSubstr);
        }
      }
    }

    return version;
  }
 

  /**
   * Return version of the specification implemented by this class's package,
   * or <code>null</code> if this version information is not available.
   * 
   */
  private static String getSpecificationVersionFromJar(Class<?> klass) {
    return klass.getPackage ().getSpecificationVersion ();
  }


  /**
   * Returns version for the class from the maven pom.properties packed into the jar the class is loaded from.
   * 
   * @param klass
   * @param groupId
   * @param artifactId
   * @return version or <code>null</code> if not found
   */
  private static String getVersionFromMvnPropsOfJar(Class<?> klass, String groupId, String artifactId) {
    // The group id is used as is, not split at dots, e.g. groupId "g" and artifactId "a" give
    // "META-INF/maven/g/a/pom.properties".
    String mvnPomPropsEntry = "META-INF/maven/" + groupId + "/" + artifactId + "/pom.properties";
    File jarFile = null;
    try {
      jarFile = ClassUtils.getJarFile(klass);
    }
    catch (IllegalArgumentException e) {
      // Only the not-a-jar failure, recognised by ClassUtils.ERR_MSG_PREFIX_NOT_JAR in the
      // message, becomes null. Any other IllegalArgumentException from getJarFile is wrapped and
      // rethrown.
      if (StringUtils.contains(e.getMessage(), ClassUtils.ERR_MSG_PREFIX_NOT_JAR)) {
        // FIXME Ats class may be run from /target/classes/ or from lr-test-servlettest-runner.jar!/
        log.debug ("FIXME Ats Class " + klass.getCanonicalName () + " is not loaded from jar file");
        return null;
      }
      throw new RuntimeException ("Failed to detect jar file from " + klass.getCanonicalName (), e);
    }

    // unpackEntry gives null when the jar has no such entry, which is treated as no version.
    byte[] pomProps = ZipUtil.unpackEntry (jarFile, mvnPomPropsEntry);
    if (pomProps == null) {
      return null;
    }

    Properties props = new Properties();
    try {
      props.load(new ByteArrayInputStream(pomProps));
      // getProperty gives null when the file has no version key.
      return props.getProperty("version");
    }
    catch (IOException e) {
      throw new RuntimeException ("Failed to load properties from  of jar " + jarFile.getAbsolutePath(), e);
    }
  }

  /**
   * Reads version info from maven properties that are placed to
   * "target/classes/META-INF/maven/groupId/artifactId/pom.properties".
   * 
   * @param klass
   * @param groupId
   * @param artifactId
   * @param expectedClassesFolderSubstr eg "/target/classes/"
   * @return the version from properties, or <code>null</code> if not found.
   * @throws RuntimeException when test class folder could not be detected.
   */
  private static String getVersionFromMvnProps(Class<?> klass, String groupId, String artifactId, String expectedClassesFolderSubstr) {
    String classesFolderUri = getClassesFolderUri(klass, expectedClassesFolderSubstr);
    // E.g. "file:/proj/target/classes/" plus "META-INF/maven/g/a" gives
    // "file:/proj/target/classes/META-INF/maven/g/a".
    String mvnFolderUri = classesFolderUri + "META-INF/maven/" + groupId + "/" + artifactId;
    File targetClassesMvnArtifactFolder = getFile(mvnFolderUri);
    // A missing artifact folder returns null so the caller can fall back to the manifest, but a
    // folder without pom.properties is treated as an error.
    if (targetClassesMvnArtifactFolder.isDirectory()) {
      String pomProps = "pom.properties";
      File propsFile = new File(targetClassesMvnArtifactFolder, pomProps);
      if (!propsFile.isFile()) {
        throw new RuntimeException("Can't detect verson - Didn't find " + pomProps + " from " + targetClassesMvnArtifactFolder.getAbsolutePath());
      }

      Properties properties = new Properties();
      loadProperties(propsFile, properties);
      String version = properties.getProperty("version");
      if (version != null) {
        return version;
      }
    }
    return null;
  }


  private static String getSpecificationVersionFromExplodedManifest(Class<?> klass, String expectedClassesFolderSubstr) {
    Manifest manifest = getManifestForExplodedClass(klass, expectedClassesFolderSubstr);
    return getSpecificationVersion(manifest);
  }

  private static void loadProperties (File file, Properties properties) {
    // Checking existence first yields a clearer message than the FileNotFoundException the stream
    // would throw.
    if (!file.exists()) {
      throw new RuntimeException("Can't load properties - file doesn't exist: " + file.getAbsolutePath());
    }

    InputStream in = null;
    try {
      in = new FileInputStream (file);
      properties.load (in);
    } catch (IOException ex) {
      throw new RuntimeException ("Could not load properties from '" + file + "'", ex);
    } finally {
      // The stream is closed whether loading succeeded or failed.
      IOUtils.closeQuietly (in);
    }
  }


  /**
   * Gets manifest for exploded class.
   * 
   * @param klass
   * @param expectedClassesFolderSubstr eg "/target/classes/"
   * @return Manifest for the class
   */
  private static Manifest getManifestForExplodedClass(Class<?> klass, String expectedClassesFolderSubstr) {
    File manifestFile = getManifestFile(klass, expectedClassesFolderSubstr);
    return getManifest(manifestFile);
  }


  /**
   * Gets the specification version from manifest.
   * 
   * @param manifest
   * @return Specification-Version value from <code>manifest</code>
   */
  private static String getSpecificationVersion(Manifest manifest) {
    Attributes attr = manifest.getMainAttributes ();
    // getValue gives null when the attribute is absent, so a manifest without
    // Specification-Version yields no version.
    return attr.getValue (Attributes.Name.SPECIFICATION_VERSION);
  }



  /**
   * Gets manifest file for the <code>klass</code>, assuming project has it in the standard place,
   * ie <code>META-INF/MANIFEST.MF</code> relative to the classes folder.
   * 
   * @param klass
   * @param expectedClassesFolderSubstr eg "/target/classes/"
   * @return manifest file
   * 
   * @throws IllegalStateException in case MANIFEST.MF couldn't be found.
   */
  private static File getManifestFile(Class<?> klass, String expectedClassesFolderSubstr) {
    String classesFolderUri = getClassesFolderUri(klass, expectedClassesFolderSubstr);
    String manifestUri = classesFolderUri + "META-INF/MANIFEST.MF";
    File manifestFile = getFile(manifestUri);

    // An absent manifest is an error, so the last fallback either finds a manifest file or throws.
    if (!manifestFile.isFile()) {
      throw new IllegalStateException ("Didn't find manifest file from " + manifestUri +
          " - this could be automatically generated by your IDE Maven plugin, such as 'Maven Integration for Eclipse'");
    }

    return manifestFile;
  }


  /**
   * @param uri
   * @return file from uri
   */
  private static File getFile(String uri) {
    URL url;
    try {
      // The URI needs a scheme, as produced by getClassesFolderUri from the class URL, e.g.
      // "file:/...". A malformed one is wrapped in a RuntimeException.
      url = new URL(uri);
    } catch (MalformedURLException e) {
      throw new RuntimeException ("Failed to create URL from " + uri, e);
    }

    return ResourceUtils.getFile(url);
  }


  private static Manifest getManifest(File manifestFile) {
    InputStream is = null;
    try {
      is = new FileInputStream (manifestFile);
      return new Manifest(is);
    } catch (FileNotFoundException e) {
      throw new RuntimeException ("Didn't find manifest file " + manifestFile, e);
    } catch (IOException e) {
      throw new RuntimeException ("Failed to read manifest from " + manifestFile, e);
    } finally {
      // The stream is closed in finally whether or not the manifest parsed.
      IOUtils.closeQuietly (is);
    }
  }


  /**
   * 
   * @param klass
   * @param expectedClassesFolderSubstr eg "/target/classes/"
   * @return location of classes folder, eg "/mavenproject/target/classes/"
   */
  private static String getClassesFolderUri(Class<?> klass, String expectedClassesFolderSubstr) {
    URL location = ClassUtils.getURL(klass); 
    // The exploded-folder helpers require a non-jar URL, and this check runs before the marker
    // check.
    if ( ResourceUtils.isJarURL (location)) {
      throw new RuntimeException ("Expected that " + klass.getCanonicalName () + " is loaded from exploded directory, but looks like it is loaded from jar: " + location);
    }

    String classLocation = location.toString();
    // The marker must occur in the URL string itself, e.g. "file:/proj/target/classes/a/B.class"
    // contains "/target/classes/".
    if (!classLocation.contains(expectedClassesFolderSubstr)) {
      throw new RuntimeException("Hmm, looks like " + klass.getCanonicalName() + " is loaded from exploded folder (not jar), but it's location is unexpected - " +
          "expected that class is loaded from path containing " + expectedClassesFolderSubstr);
    }

    // Cuts at the first occurrence of the marker and re-appends it, so
    // "file:/proj/target/classes/a/B.class" becomes "file:/proj/target/classes/".
    return StringUtils.substringBefore(classLocation, expectedClassesFolderSubstr) + expectedClassesFolderSubstr;
  }

}
