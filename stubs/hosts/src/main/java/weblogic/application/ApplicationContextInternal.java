/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.application;

/** An enterprise application being deployed: its id and the path it is staged at. */
public class ApplicationContextInternal {
  private final String id;
  private final String stagingPath;

  public ApplicationContextInternal(String id, String stagingPath) {
    this.id = id;
    this.stagingPath = stagingPath;
  }

  public String getApplicationId() {
    return id;
  }

  public String getStagingPath() {
    return stagingPath;
  }
}
