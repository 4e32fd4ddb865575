/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

import java.io.File;

/** Deploys new applications on a (virtual) host. */
public interface ServerDeployer {
  boolean isDeploySupported();
  String rename(String path);
  void deploy(String path, File file, String virtualHostName) throws Throwable;
}
