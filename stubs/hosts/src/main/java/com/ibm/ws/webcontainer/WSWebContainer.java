/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.webcontainer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.websphere.channel.framework.ChannelFramework;

/** The web container: its virtual hosts, and the start of its transport chains. */
public class WSWebContainer {
  public static final String ACCEPTOR_ID = "com.ibm.ws.runtime.WebContainerImpl";

  private final Map<String, VirtualHostImpl> virtualHostMap = new LinkedHashMap<String, VirtualHostImpl>();
  private final ChannelFramework channelFramework;

  public WSWebContainer(ChannelFramework channelFramework) {
    this.channelFramework = channelFramework;
  }

  public void addVirtualHost(VirtualHostImpl host) {
    virtualHostMap.put(host.getName(), host);
  }

  public VirtualHostImpl getVirtualHost(String name) {
    return virtualHostMap.get(name);
  }

  public void startChains() {
    channelFramework.startChainsByAcceptorID(ACCEPTOR_ID);
  }
}
