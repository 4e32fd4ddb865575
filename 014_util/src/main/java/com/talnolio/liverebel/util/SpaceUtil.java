package com.talnolio.liverebel.util;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Space util.
 */
public class SpaceUtil {

  private static Random random = new Random();

  private static File defaultTmpDir;

  /**
   * Sets the default tmp dir.
   * 
   * @param tmpDir the new default tmp dir
   */
  public static void setDefaultTmpDir(File tmpDir) {
    SpaceUtil.defaultTmpDir = tmpDir;
  }

  /**
   * Gets the default tmp dir.
   * 
   * @return the default tmp dir
   */
  public static File getDefaultTmpDir() {
    // With no directory set, temp files go to the working directory, not the system temp
    // directory.
    if (defaultTmpDir == null) {
      return new File(".");
    }
    return defaultTmpDir;
  }

  /**
   * Create temp file.
   * 
   * @param filename the filename which will be used as prefix for the actual
   *          file name
   * @return the file
   */
  public static File createTempFile(String filename) {
    return createTempFile(getDefaultTmpDir(), filename, false);
  }

  /**
   * Create temp dir.
   * 
   * @param filename the filename
   * @return the file
   */
  public static File createTempDir(String filename) {
    return createTempDir(getDefaultTmpDir(), filename);
  }

  /**
   * Create temp dir.
   * 
   * @param filename the filename
   * @param parentFile the parent file
   * @return the file
   */
  public static File createTempDir(File parentFile, String filename) {
    return createTempFile(parentFile, filename, true);
  }

  /**
   * Create temp file.
   * 
   * @param tmpDir the tmp dir
   * @param filename the filename
   * @return the file
   */
  public static File createTempFile(File tmpDir, String filename) {
    return createTempFile(tmpDir, filename, false);
  }

  /**
   * Create temp file.
   * 
   * @param tmpDir the tmp dir
   * @param filename the filename
   * @param dir true, if dir has to be created
   * @return the file
   */
  public static File createTempFile(File tmpDir, String filename, boolean dir) {
    // The name is prefix, a dash and the current time in milliseconds, e.g. "log" at 1700000000000
    // gives "log-1700000000000".
    long suffix = System.currentTimeMillis();
    File tmp = new File(tmpDir, filename + "-" + suffix);

    Exception lastException = null;
    // Only an IOException starts a new attempt, at most three in all; a plain false from
    // createFile keeps the inner loop going with a new suffix.
    for (int i = 0; i < 3; i++) {
      try {
        // For directories, false means mkdirs made nothing, including when the directory already
        // exists and is writable, so an existing name is never handed out twice.
        while (!createFile(tmp, dir)) {
          // non-zero multiplier so the suffix cannot get stuck at 0
          suffix = suffix * (random.nextInt(255) + 1);
          tmp = new File(tmpDir, filename + "-" + suffix);
        }
        return tmp;
      } catch (IOException e) {
        lastException = e;
      }
    }

    // After three IOExceptions the last one is wrapped; the plain message is only a fallback.
    if (lastException != null) {
      throw new RuntimeException(lastException);
    } else {
      throw new RuntimeException("Unable to create a tmpFile in dir " + tmpDir + ", with prefix " + filename);
    }

  }

  /**
   * Creates the file.
   * 
   * @param tmp the tmp
   * @param dir the dir
   * @return true, if file was created
   * @throws IOException Signals that an I/O exception has occurred.
   */
  private static boolean createFile(File tmp, boolean dir) throws IOException {
    if (dir) {
      boolean created = tmp.mkdirs();
      // A path that exists but cannot be written fails at once instead of looping on new names.
      if (!created && !tmp.canWrite()) {
        throw new IllegalStateException("Unable to create directory '" + tmp.getAbsolutePath() + "', no permissions to write");
      }
      return created;
    } else {
      return tmp.createNewFile();
    }
  }

}
