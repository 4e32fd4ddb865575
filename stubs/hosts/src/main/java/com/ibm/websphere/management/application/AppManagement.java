/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management.application;

import java.util.Hashtable;

import com.ibm.ws.runtime.WsServer;

/** Application management of the server in this process. */
public class AppManagement {
  private final WsServer server;

  AppManagement(WsServer server) {
    this.server = server;
  }

  /** Starts an application saved in the configuration (the preferences and workspace are not used here). */
  public void startApplication(String appName, Hashtable preferences, String workspaceId) {
    server.startApplication(appName);
  }
}
