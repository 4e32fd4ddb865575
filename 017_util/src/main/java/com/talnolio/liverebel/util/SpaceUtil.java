package com.talnolio.liverebel.util;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class SpaceUtil {

  private static Random r = new Random();

  /**
   * Creates a new empty file named filename-<suffix> in tmpDir, retrying with other suffixes
   * whenever the name is taken.
   */
  public static File createTempFile(File tmpDir, String filename) {

    long suffix = System.currentTimeMillis();
    File tmp = new File(tmpDir, filename + "-" + suffix);
    Exception lastException = null;
    // Up to 3 attempts; each attempt keeps changing the suffix until a new file can be created
    for (int i = 0; i < 3; i++) {
      try {
        while (true) {
          if (tmp.createNewFile()) {
            return tmp;
          }
          // The suffix grows by a random 1..256, so each new name differs from the ones tried
          // before.
          suffix += r.nextInt(256) + 1;
          tmp = new File(tmpDir, filename + "-" + suffix);
        }
      } catch (IOException e) {
        lastException = e;
      }
    }
    // Only an IOException from file creation reaches here; the inner loop otherwise returns or
    // keeps trying.
    if (lastException != null) {
      throw new RuntimeException(lastException);
    }
    throw new RuntimeException("Unable to create a tmpFile in dir " + tmpDir + ", with prefix " + filename);
  }
}
