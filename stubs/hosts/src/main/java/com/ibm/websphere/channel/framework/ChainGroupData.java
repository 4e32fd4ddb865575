/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.channel.framework;

/** The chains of one acceptor (such as the web container). */
public class ChainGroupData {
  private final String name;
  private final ChainData[] chains;

  public ChainGroupData(String name, ChainData[] chains) {
    this.name = name;
    this.chains = chains;
  }

  public String getName() {
    return name;
  }

  public ChainData[] getChains() {
    return chains;
  }
}
