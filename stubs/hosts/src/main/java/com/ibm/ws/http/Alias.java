/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.http;

/** A host name and port a virtual host answers on ("*" for any host name). */
public class Alias {
  private final String hostname;
  private final String port;

  public Alias(String hostname, String port) {
    this.hostname = hostname;
    this.port = port;
  }

  public String getHostname() {
    return hostname;
  }

  public String getPort() {
    return port;
  }
}
