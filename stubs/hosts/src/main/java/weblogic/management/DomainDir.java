/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.management;

import java.io.File;

/** The folders of the domain the server runs in. */
public class DomainDir {

  private static File root;

  public static void setRoot(File dir) {
    root = dir;
  }

  /** The folder the applications poller watches. */
  public static String getAppPollerDir() {
    return new File(root, "autodeploy").getPath();
  }

  public static String getPathRelativeServerDir(String serverName, String path) {
    return new File(new File(new File(root, "servers"), serverName), path).getPath();
  }
}
