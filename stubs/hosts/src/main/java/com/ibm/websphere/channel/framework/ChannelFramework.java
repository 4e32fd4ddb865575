/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.channel.framework;

import java.util.LinkedHashMap;
import java.util.Map;

/** The server's transport chains, grouped by acceptor id; starting a group starts its inbound chains. */
public class ChannelFramework {
  private final Map<String, ChainGroupData> groups = new LinkedHashMap<String, ChainGroupData>();

  public void addChainGroup(ChainGroupData group) {
    groups.put(group.getName(), group);
  }

  public ChainGroupData getChainGroup(String acceptorId) {
    return groups.get(acceptorId);
  }

  public void startChainsByAcceptorID(String acceptorId) {
    ChainGroupData group = groups.get(acceptorId);
    if (group == null) throw new IllegalArgumentException("No chains for " + acceptorId);
    for (ChainData chain : group.getChains()) {
      if (chain.getType() == FlowType.INBOUND) chain.start();
    }
  }
}
