/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Application deployers registered by the archive or folder the application runs from. */
public class ApplicationIntegration {

  private final Map<File, ApplicationDeployer> deployers = new LinkedHashMap<File, ApplicationDeployer>();

  public synchronized void registerDeployer(File file, ApplicationDeployer deployer) {
    deployers.put(file.getAbsoluteFile(), deployer);
  }

  /** The host's part: the deployer registered for the file, or null. */
  public synchronized ApplicationDeployer getDeployer(File file) {
    return deployers.get(file.getAbsoluteFile());
  }
}
