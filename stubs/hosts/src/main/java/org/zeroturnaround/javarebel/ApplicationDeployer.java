/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

/** Undeploys one running application. */
public interface ApplicationDeployer {
  boolean isUndeploySupported();
  void undeploy() throws Throwable;
}
