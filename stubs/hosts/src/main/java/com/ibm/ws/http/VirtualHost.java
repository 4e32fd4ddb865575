/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.http;

/** The configuration of a virtual host: its aliases. */
public class VirtualHost {
  private final Alias[] aliases;

  public VirtualHost(Alias[] aliases) {
    this.aliases = aliases;
  }

  public Alias[] getAliases() {
    return aliases;
  }
}
