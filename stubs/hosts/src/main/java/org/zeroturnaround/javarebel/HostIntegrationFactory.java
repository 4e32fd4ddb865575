/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

public class HostIntegrationFactory {
  private static final HostIntegration INSTANCE = new HostIntegration();

  public static HostIntegration getInstance() {
    return INSTANCE;
  }
}
