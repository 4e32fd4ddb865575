/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the server integrations register: hosts with their deployers and names, the default host, the roots
 * (protocol, host name, port) each host answers on, and the running applications by context path. The
 * host reads it back through the lookup methods at the end (the host's part).
 */
public class HostIntegration {

  private final Map<Object, ServerDeployer> deployers = new LinkedHashMap<Object, ServerDeployer>();
  private final Map<Object, String> hostNames = new IdentityHashMap<Object, String>();
  private final Map<Object, List<String>> roots = new LinkedHashMap<Object, List<String>>();
  private final Map<RebelServletContext, Object[]> contexts = new LinkedHashMap<RebelServletContext, Object[]>();
  private final Map<RebelServletContext, ApplicationDeployer> applications =
      new IdentityHashMap<RebelServletContext, ApplicationDeployer>();
  private Object defaultHost;
  private String defaultHostName;
  private boolean virtualHostsSupported;

  public synchronized void registerHost(Object host, String name, ServerDeployer deployer) {
    hostNames.put(host, name);
    registerHost(host, deployer);
  }

  public synchronized void registerHost(Object host, ServerDeployer deployer) {
    deployers.put(host, deployer);
  }

  public synchronized void registerDefault(Object host) {
    defaultHost = host;
  }

  public synchronized void setDefaultHostName(String name) {
    defaultHostName = name;
  }

  public synchronized void setVirtualHostsSupported(boolean supported) {
    virtualHostsSupported = supported;
  }

  public synchronized void registerRoot(Object host, String protocol, String hostName, int port) {
    List<String> list = roots.get(host);
    if (list == null) roots.put(host, list = new ArrayList<String>());
    list.add(protocol + "://" + (hostName == null ? "*" : hostName) + ":" + port);
  }

  public synchronized void registerContextPath(RebelServletContext sc, Object host, String path) {
    contexts.remove(sc);
    contexts.put(sc, new Object[] {host, path});
  }

  public synchronized void registerApplication(RebelServletContext sc, ApplicationDeployer deployer) {
    applications.put(sc, deployer);
  }

  // ---- the host's part: lookups ----

  public synchronized boolean isVirtualHostsSupported() {
    return virtualHostsSupported;
  }

  /** The deployer of the named host; with null, the default host's (by object or name), else the only one. */
  public synchronized ServerDeployer getServerDeployer(String hostName) {
    String name = hostName != null ? hostName : defaultHostName;
    if (name == null && defaultHost != null) return deployers.get(defaultHost);
    for (Map.Entry<Object, ServerDeployer> e : deployers.entrySet()) {
      if (name == null ? deployers.size() == 1 : name.equals(hostNames.get(e.getKey()))) return e.getValue();
    }
    return null;
  }

  /** The deployer registered for the host object. */
  public synchronized ServerDeployer getHostDeployer(Object host) {
    return deployers.get(host);
  }

  /** The roots registered for each host, in the form protocol://host:port ("*" for any host name). */
  public synchronized Map<Object, List<String>> getRoots() {
    return new LinkedHashMap<Object, List<String>>(roots);
  }

  /** The deployer of the application last registered at the context path (on any host). */
  public synchronized ApplicationDeployer getApplicationDeployer(String path) {
    ApplicationDeployer result = null;
    for (Map.Entry<RebelServletContext, Object[]> e : contexts.entrySet()) {
      if (path.equals(e.getValue()[1]) && applications.containsKey(e.getKey())) result = applications.get(e.getKey());
    }
    return result;
  }

  /** The context paths registered, in order. */
  public synchronized List<String> getContextPaths() {
    List<String> result = new ArrayList<String>();
    for (Object[] v : contexts.values()) result.add((String) v[1]);
    return result;
  }
}
