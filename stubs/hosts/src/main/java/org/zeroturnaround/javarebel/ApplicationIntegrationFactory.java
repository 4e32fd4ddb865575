/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

public class ApplicationIntegrationFactory {
  private static final ApplicationIntegration INSTANCE = new ApplicationIntegration();

  public static ApplicationIntegration getInstance() {
    return INSTANCE;
  }
}
