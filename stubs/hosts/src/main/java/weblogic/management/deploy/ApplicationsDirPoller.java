/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.management.deploy;

import java.io.File;
import java.io.IOException;

/** Watches the applications folder; an archive in it is the poller's to deploy and undeploy. */
public class ApplicationsDirPoller {

  /** Whether the file lies in the folder (the poller's own application). */
  public static boolean isInAppsDir(File appsDir, File file) throws IOException {
    String dir = appsDir.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(dir);
  }
}
