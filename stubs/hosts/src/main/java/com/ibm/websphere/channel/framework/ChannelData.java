/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.channel.framework;

import java.util.Map;

/** One channel of a chain (TCP_n, SSL_n, HTTP_n, WCC_n...) and its properties (the TCP channel's port, hostname). */
public class ChannelData {
  private final String name;
  private final Map<Object, Object> propertyBag;

  public ChannelData(String name, Map<Object, Object> propertyBag) {
    this.name = name;
    this.propertyBag = propertyBag;
  }

  public String getName() {
    return name;
  }

  public Map<Object, Object> getPropertyBag() {
    return propertyBag;
  }
}
