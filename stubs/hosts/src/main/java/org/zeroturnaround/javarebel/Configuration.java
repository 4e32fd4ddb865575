/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

/** The host's configuration, read from system properties: "&lt;pluginId&gt;=false" disables a plugin. */
public class Configuration {
  public boolean isPluginEnabled(String pluginId) {
    return !"false".equals(System.getProperty(pluginId));
  }
}
