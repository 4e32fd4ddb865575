/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import com.ibm.websphere.channel.framework.ChannelFramework;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.runtime.component.DeployedApplicationImpl;
import com.ibm.ws.runtime.component.DeployedModuleImpl;
import com.ibm.ws.runtime.component.ModuleRef;
import com.ibm.ws.webcontainer.VirtualHostImpl;
import com.ibm.ws.webcontainer.WSWebContainer;

/**
 * The server process: its cell, node and name, its saved configuration of installed applications (each
 * one web module, installed under installedApps/CELL/NAME.ear), the applications running, its transport
 * chains and web container. start() starts the admin service, the web container's chains and the installed
 * applications.
 */
public class WsServer {

  /** What the server MBean shows. */
  public interface ServerMBean {
    String getCellName();
    String getNodeName();
    String getName();
  }

  private static class App {
    final String contextRoot;
    final String virtualHost;
    final File moduleFile;

    App(String contextRoot, String virtualHost, File moduleFile) {
      this.contextRoot = contextRoot;
      this.virtualHost = virtualHost;
      this.moduleFile = moduleFile;
    }
  }

  private static WsServer instance;

  private final String cell;
  private final String node;
  private final String name;
  private final File root;
  private final ChannelFramework channelFramework = new ChannelFramework();
  private final WSWebContainer webContainer = new WSWebContainer(channelFramework);
  private final Map<String, App> installed = new LinkedHashMap<String, App>();
  private final Map<String, DeployedApplicationImpl> running = new LinkedHashMap<String, DeployedApplicationImpl>();

  public WsServer(String cell, String node, String name, File root) {
    this.cell = cell;
    this.node = node;
    this.name = name;
    this.root = root;
  }

  public static WsServer getInstance() {
    return instance;
  }

  public ChannelFramework getChannelFramework() {
    return channelFramework;
  }

  public WSWebContainer getWebContainer() {
    return webContainer;
  }

  public void start() throws Exception {
    MBeanServer mbs = MBeanServerFactory.newMBeanServer();
    ObjectName on = new ObjectName("WebSphere:type=Server,cell=" + cell + ",node=" + node + ",process=" + name);
    mbs.registerMBean(new StandardMBean(new ServerMBean() {
      public String getCellName() {
        return cell;
      }

      public String getNodeName() {
        return node;
      }

      public String getName() {
        return name;
      }
    }, ServerMBean.class), on);
    AdminServiceFactory.setAdminService(new AdminService(mbs, on));
    instance = this;
    webContainer.startChains();
    for (String app : installed.keySet()) startApplication(app);
  }

  /** Whether the server is the named one. */
  public boolean isServer(String cell, String node, String server) {
    return this.cell.equals(cell) && this.node.equals(node) && this.name.equals(server);
  }

  /** The names of the installed applications. */
  public synchronized java.util.List<String> getApplications() {
    return new java.util.ArrayList<String>(installed.keySet());
  }

  public synchronized boolean isInstalled(String app) {
    return installed.containsKey(app);
  }

  /** Saves an application into the configuration: its archive is copied into the installed applications. */
  public synchronized void install(String app, String contextRoot, String virtualHost, File archive) throws IOException {
    if (installed.containsKey(app)) throw new IllegalStateException("Application " + app + " already exists");
    File dir = getBinaries(app);
    dir.mkdirs();
    File module = new File(dir, archive.getName());
    Files.copy(archive.toPath(), module.toPath());
    installed.put(app, new App(contextRoot, virtualHost, module));
  }

  /** Removes an application from the configuration, stopping it first, and deletes its binaries. */
  public synchronized void uninstall(String app) throws IOException {
    App a = installed.remove(app);
    if (a == null) throw new IllegalStateException("No application " + app);
    if (running.containsKey(app)) stopApplication(app);
    Files.delete(a.moduleFile.toPath());
    Files.delete(getBinaries(app).toPath());
  }

  public synchronized void startApplication(String app) {
    App a = installed.get(app);
    if (a == null) throw new IllegalArgumentException("No application " + app);
    if (running.containsKey(app)) throw new IllegalStateException("Application " + app + " already started");
    DeployedApplicationImpl d = new DeployedApplicationImpl(app, getBinaries(app).getPath(), false);
    d.addModule(new DeployedModuleImpl(d, new ModuleRef(a.moduleFile), webContainer.getVirtualHost(a.virtualHost),
        a.contextRoot));
    d.start();
    running.put(app, d);
  }

  public synchronized void stopApplication(String app) {
    DeployedApplicationImpl d = running.remove(app);
    if (d == null) throw new IllegalStateException("Application " + app + " not started");
    d.stop();
  }

  /** The folder an application's binaries are installed in. */
  public File getBinaries(String app) {
    return new File(new File(new File(root, "installedApps"), cell), app + ".ear");
  }

  public synchronized String describe() {
    StringBuilder sb = new StringBuilder("installed:");
    for (Map.Entry<String, App> e : installed.entrySet()) {
      sb.append(' ').append(e.getKey()).append(" (").append(e.getValue().contextRoot).append(" on ")
          .append(e.getValue().virtualHost).append(running.containsKey(e.getKey()) ? ", started)" : ")");
    }
    return sb.toString();
  }
}
