/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.application.internal.flow;

import java.io.File;

import weblogic.application.ApplicationContextInternal;

/** The step of an enterprise application's deployment that sets up its class loader. */
public class EarClassLoaderFlow {
  private final ApplicationContextInternal appCtx;

  public EarClassLoaderFlow(ApplicationContextInternal appCtx) {
    this.appCtx = appCtx;
  }

  public void prepare() {
    if (!new File(appCtx.getStagingPath()).exists()) {
      throw new IllegalStateException("No archive at " + appCtx.getStagingPath());
    }
  }
}
