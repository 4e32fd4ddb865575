/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management.application;

import com.ibm.ws.runtime.WsServer;

public class AppManagementFactory {
  public static AppManagement createLocalAppManagementImpl() {
    WsServer server = WsServer.getInstance();
    if (server == null) throw new IllegalStateException("No server process");
    return new AppManagement(server);
  }
}
