package com.talnolio.liverebel.util;

import java.io.File;

/**
 * Application Identifying Class
 * <p/>
 * Tries to find out the application type.
 *
 *
 * @see com.talnolio.liverebel.util.LiveApplicationUtil
 */
public abstract class ApplicationTypeDetection {

  /**
   * Finds application type based on file extension and internal file structure.
   * For a regular file the extension is tried first, otherwise the internal structure is inspected.
   *
   * @param archive archive file or exploded folder, must not be null
   * @return application type for given archive or null if nothing can be found
   */
  public static LiveApplicationUtil.ApplicationType findApplicationType(File archive){
    // Fail fast here rather than letting isFile() throw a NullPointerException.
    if(null == archive){
      throw new IllegalArgumentException("archive can't be null");
    }
    LiveApplicationUtil.ApplicationType result;
    // A regular file's name may settle the type cheaply; a directory has no usable extension, so
    // only its structure is inspected.
    if(archive.isFile()){
      result = LiveApplicationUtil.findApplicationTypeByExtension(archive);
      // Null means the extension was not recognised; fall back to the contents before giving up.
      if(null == result){
        result = LiveApplicationUtil.findApplicationType(archive);
      }
    } else {
      result = LiveApplicationUtil.findApplicationType(archive);
    }
    return result;
  }

  /**
   * Finds application type based on given filename hint and internal file structure.
   *
   * @param archive archive file or exploded folder, must not be null
   * @param filenameHint file name whose extension is tried first, may be null
   * @return application type for given archive or null if nothing can be found
   */
  public static LiveApplicationUtil.ApplicationType findApplicationType(File archive, String filenameHint) {
    if (archive == null) {
      throw new IllegalArgumentException("archive can't be null");
    }
    LiveApplicationUtil.ApplicationType result = null;
    if (filenameHint != null) {
      result = LiveApplicationUtil.findApplicationTypeByExtension(filenameHint);
    }
    // A missing or unrecognised hint falls back to the archive's own name and then its structure,
    // so the hint only ever takes precedence, never replaces detection.
    if (null == result) {
      result = findApplicationType(archive);
    }
    return result;
  }

}
