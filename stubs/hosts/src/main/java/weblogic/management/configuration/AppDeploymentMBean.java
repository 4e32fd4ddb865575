/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.management.configuration;

/** The configuration of one deployed application. */
public class AppDeploymentMBean {
  private final String id;
  private final boolean internal;

  public AppDeploymentMBean(String id, boolean internal) {
    this.id = id;
    this.internal = internal;
  }

  public String getApplicationIdentifier() {
    return id;
  }

  public boolean isInternalApp() {
    return internal;
  }
}
