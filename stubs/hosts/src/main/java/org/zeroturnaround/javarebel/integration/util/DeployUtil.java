/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel.integration.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** Copies archives into deploy folders and marks the files a deployment operation is working on. */
public class DeployUtil {

  /** Held by the deployers while they deploy or undeploy, so one operation runs at a time. */
  public static final Object LIVEREBEL_DEPLOY_LOCK = new Object();

  private static final Set<File> marked = new HashSet<File>();

  /** Copies the file into the folder under the given name, keeping the file's extension, never over a file there. */
  public static File copyFileToDirectory(File file, File dir, String name) throws IOException {
    String fileName = file.getName();
    int dot = fileName.lastIndexOf('.');
    File dest = new File(dir, name + (dot > 0 ? fileName.substring(dot) : ""));
    Files.copy(file.toPath(), dest.toPath());
    return dest;
  }

  public static void markDeployment(File file) {
    synchronized (marked) {
      marked.add(file.getAbsoluteFile());
    }
  }

  public static void unmarkDeployment(File file) {
    synchronized (marked) {
      marked.remove(file.getAbsoluteFile());
    }
  }

  public static boolean isMarkedDeployment(File file) {
    synchronized (marked) {
      return file != null && marked.contains(file.getAbsoluteFile());
    }
  }
}
