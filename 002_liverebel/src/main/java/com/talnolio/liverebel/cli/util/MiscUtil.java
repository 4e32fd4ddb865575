package com.talnolio.liverebel.cli.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public class MiscUtil {
  /**
   * The directory of the jar (or class directory) lr-cli runs from, or null when it can't be told.
   */
  public static File getJarDir() {
    try {
      CodeSource source = MiscUtil.class.getProtectionDomain().getCodeSource();
      if (source == null || source.getLocation() == null) {
        return null;
      }
      return new File(source.getLocation().toURI()).getParentFile();
    } catch (URISyntaxException e) {
      return null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
