/*
 * Creates uniquely named temporary files and directories, either under a shared static default
 * directory or under a given parent. Every creation call routes to the three-argument
 * createTempFile, which appends a timestamp suffix and picks new suffixes until createFile reports
 * a new entry. A null default falls back to java.io.tmpdir.
 */
package com.talnolio.liverebel.util;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class SpaceUtil {

  private static Random random = new Random();
  
  private static File defaultTmpDir;
  
  public static void setDefaultTmpDir(File tmpDir) {
    defaultTmpDir = tmpDir;
  }
  
  public static File getDefaultTmpDir() {
    if(defaultTmpDir == null)
      return new File(System.getProperty("java.io.tmpdir"));
    return defaultTmpDir;
  }
  
  public static File createTempFile(String filename){
    return createTempFile(getDefaultTmpDir(), filename, false);
  }
  
  public static File createTempDir(String filename) {
    return createTempDir(getDefaultTmpDir(), filename);
  }
  
  public static File createTempDir(File parentFile, String filename) {
    return createTempFile(parentFile, filename, true);
  }
    
  public static File createTempFile(File tmpDir, String filename) {
    return createTempFile(tmpDir, filename, false);
  }
  
  public static File createTempFile(File tmpDir, String filename, boolean dir){
    long suffix = System.currentTimeMillis();
    File tmp = new File(tmpDir, filename + "-" + suffix);
    Exception lastException = null;
    // Up to three attempts are made. Only IOException is retried, and the last one is rethrown
    // wrapped.
    for(int i = 0; i < 3; i++){
      try{
        // Each name clash multiplies the suffix by a random factor in 1..255. For example, suffix
        // 1000 times factor 7 gives 7000, while a factor of 1 retries the same name.
        while(!createFile(tmp, dir)){
          suffix *= random.nextInt(255) + 1;
          tmp = new File(tmpDir, filename + "-" + suffix);
        }
        return tmp;
      }
      catch (IOException e){
        lastException = e;
      }
    }
    
    if(lastException != null){
      throw new RuntimeException(lastException);
    }
    else{
      throw new RuntimeException("Unable to create a tmpFile in dir " + tmpDir + ", with prefix " + filename);
    }
  }

  private static boolean createFile(File tmp, boolean dir) throws IOException {
    if(dir) {
      boolean created;
      if (!(created = tmp.mkdirs())) {
        // not created: fail unless the existing directory is writable
        if(!tmp.canWrite()) throw new IllegalStateException
          ("Unable to create directory '"+tmp.getAbsolutePath()+"', no permissions to write");
      }
      // Returns false for an existing writable directory, so the caller moves on to a new suffix.
      return created;
    }
    return tmp.createNewFile();
  }
}
