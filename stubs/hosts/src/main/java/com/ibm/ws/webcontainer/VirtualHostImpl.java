/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.webcontainer;

import java.util.Map;
import java.util.TreeMap;

import com.ibm.ws.http.VirtualHost;

/** A virtual host of the web container and the web modules it serves, by context root. */
public class VirtualHostImpl {
  private final String name;
  private final VirtualHost config;
  private final Map<String, String> webModules = new TreeMap<String, String>();

  public VirtualHostImpl(String name, VirtualHost config) {
    this.name = name;
    this.config = config;
  }

  public String getName() {
    return name;
  }

  public VirtualHost getVirtualHostConfig() {
    return config;
  }

  public synchronized void addWebModule(String contextRoot, String moduleName) {
    if (webModules.containsKey(contextRoot)) throw new IllegalStateException("Context root " + contextRoot + " in use");
    webModules.put(contextRoot, moduleName);
  }

  public synchronized void removeWebModule(String contextRoot) {
    webModules.remove(contextRoot);
  }

  public synchronized Map<String, String> getWebModules() {
    return new TreeMap<String, String>(webModules);
  }

  public String toString() {
    return "VirtualHost(" + name + ")";
  }
}
