/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.servlet.internal;

import java.util.Map;
import java.util.TreeMap;

/** The server's web container: the web applications it serves, by application id. */
public class HttpServer {
  private final String name;
  private final Map<String, String> webApps = new TreeMap<String, String>();
  private boolean started;

  public HttpServer(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void start() {
    started = true;
  }

  public synchronized void addWebApp(String id, String warPath) {
    if (!started) throw new IllegalStateException("HTTP server not started");
    webApps.put(id, warPath);
  }

  public synchronized void removeWebApp(String id) {
    webApps.remove(id);
  }

  public synchronized Map<String, String> getWebApps() {
    return new TreeMap<String, String>(webApps);
  }

  public String toString() {
    return "HttpServer(" + name + ")";
  }
}
