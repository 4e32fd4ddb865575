/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel.integration.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The folders deployments are copied to; only files inside one of them are ever deleted. */
public class DeployDirUtil {

  private static final List<File> dirs = new ArrayList<File>();

  public static synchronized void register(File dir) {
    dirs.add(canonical(dir));
  }

  /** Deletes the file (or folder, with its contents) if it lies in a registered folder; else throws. */
  public static void delete(File file) throws IOException {
    File f = canonical(file);
    synchronized (DeployDirUtil.class) {
      boolean inside = false;
      for (File dir : dirs) {
        for (File p = f.getParentFile(); p != null && !inside; p = p.getParentFile()) inside = p.equals(dir);
      }
      if (!inside) throw new IOException("Not in a deploy folder: " + file);
    }
    deleteTree(f);
  }

  private static void deleteTree(File f) throws IOException {
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) deleteTree(c);
    }
    if (f.exists() && !f.delete()) throw new IOException("Could not delete " + f);
  }

  private static File canonical(File f) {
    try {
      return f.getCanonicalFile();
    } catch (IOException e) {
      return f.getAbsoluteFile();
    }
  }
}
