/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.channel.framework;

/** A transport chain: its channels from the network inwards. */
public class ChainData {
  private final String name;
  private final FlowType type;
  private final ChannelData[] channels;
  private boolean started;

  public ChainData(String name, FlowType type, ChannelData[] channels) {
    this.name = name;
    this.type = type;
    this.channels = channels;
  }

  public String getName() {
    return name;
  }

  public FlowType getType() {
    return type;
  }

  public ChannelData[] getChannelList() {
    return channels;
  }

  public boolean isStarted() {
    return started;
  }

  void start() {
    started = true;
  }
}
