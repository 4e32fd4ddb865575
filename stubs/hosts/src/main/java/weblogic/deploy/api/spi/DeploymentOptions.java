/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.deploy.api.spi;

public class DeploymentOptions {
  private String name;
  private String stageMode = "stage";

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** "stage" copies the archive into the server's staging folder; "nostage" uses it where it is. */
  public void setStageMode(String stageMode) {
    this.stageMode = stageMode;
  }

  public String getStageMode() {
    return stageMode;
  }
}
