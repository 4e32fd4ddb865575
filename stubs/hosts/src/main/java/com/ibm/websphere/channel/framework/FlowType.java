/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.channel.framework;

/** The direction of a transport chain. */
public final class FlowType {
  public static final FlowType INBOUND = new FlowType("INBOUND");
  public static final FlowType OUTBOUND = new FlowType("OUTBOUND");

  private final String name;

  private FlowType(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
