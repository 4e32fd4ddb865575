/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.scripting;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.runtime.WsServer;

/**
 * AdminApp: install and uninstall record changes in the shell's workspace (AdminConfig.save applies them).
 * Options: -appname, -contextroot, -cell, -node, -server (the server in this process), -usedefaultbindings
 * (the application's web module goes on default_host).
 */
public class AdminAppClient {
  private final AbstractShell shell;

  public AdminAppClient(AbstractShell shell) {
    this.shell = shell;
  }

  public void install(final String path, String options) throws Exception {
    warnIfConnected();
    final Map<String, String> opts = new HashMap<String, String>();
    String[] words = shell.langUtils.toArray(options);
    for (int i = 0; i < words.length; i++) {
      boolean flag = i + 1 == words.length || words[i + 1].startsWith("-");
      opts.put(words[i].substring(1), flag ? "" : words[++i]);
    }
    for (String o : new String[] {"appname", "contextroot", "cell", "node", "server"}) {
      if (opts.get(o) == null) throw new IllegalArgumentException(shell.message("missingOption", o));
    }
    final WsServer server = WsServer.getInstance();
    if (server == null || !server.isServer(opts.get("cell"), opts.get("node"), opts.get("server"))) {
      throw new IllegalArgumentException(shell.message("noSuchServer", opts.get("cell"), opts.get("node"), opts.get("server")));
    }
    shell.workspace.add(new AbstractShell.Callable() {
      public void call() throws Exception {
        server.install(opts.get("appname"), opts.get("contextroot"),
            opts.containsKey("usedefaultbindings") ? "default_host" : opts.get("server") + "_host", new File(path));
      }
    });
  }

  public void uninstall(final String appName) throws Exception {
    warnIfConnected();
    final WsServer server = WsServer.getInstance();
    if (server == null || !server.isInstalled(appName)) throw new IllegalArgumentException(shell.message("noSuchApp", appName));
    shell.workspace.add(new AbstractShell.Callable() {
      public void call() throws Exception {
        server.uninstall(appName);
      }
    });
  }

  /** Warns when changes are made without a connection while the server process runs. */
  void warnIfConnected() {
    System.err.print(localModeWarning());
  }

  private String localModeWarning() {
    boolean local = "NONE".equals(shell.connectionType) && AdminServiceFactory.getAdminService() != null;
    return local ? shell.message("localModeWarning", shell.connectionType) + System.lineSeparator() : "";
  }
}
