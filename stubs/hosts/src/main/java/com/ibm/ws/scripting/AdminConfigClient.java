/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.scripting;

import java.util.ArrayList;
import java.util.List;

import com.ibm.ws.security.core.SecurityContext;

/** AdminConfig: save() applies the shell's unsaved changes to the server's configuration, in order. */
public class AdminConfigClient {
  private final AbstractShell shell;

  public AdminConfigClient(AbstractShell shell) {
    this.shell = shell;
  }

  public void save() throws Exception {
    if (!SecurityContext.isSystem()) throw new SecurityException(shell.message("notAdmin"));
    List<AbstractShell.Callable> changes = new ArrayList<AbstractShell.Callable>(shell.workspace);
    shell.workspace.clear();
    for (AbstractShell.Callable c : changes) c.call();
  }
}
