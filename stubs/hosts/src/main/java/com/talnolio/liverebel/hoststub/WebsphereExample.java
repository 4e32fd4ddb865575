/* Example (not a stand-in): the host's part for the WebSphere deploy plugin, on the WebSphere stand-in. */
package com.talnolio.liverebel.hoststub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.zeroturnaround.javarebel.ApplicationDeployer;
import org.zeroturnaround.javarebel.ApplicationIntegrationFactory;
import org.zeroturnaround.javarebel.HostIntegration;
import org.zeroturnaround.javarebel.HostIntegrationFactory;
import org.zeroturnaround.javarebel.ServerDeployer;

import com.ibm.websphere.channel.framework.ChainData;
import com.ibm.websphere.channel.framework.ChainGroupData;
import com.ibm.websphere.channel.framework.ChannelData;
import com.ibm.websphere.channel.framework.FlowType;
import com.ibm.ws.http.Alias;
import com.ibm.ws.http.VirtualHost;
import com.ibm.ws.runtime.WsServer;
import com.ibm.ws.webcontainer.VirtualHostImpl;
import com.ibm.ws.webcontainer.WSWebContainer;

/**
 * Run under the agent with the WebSphere plugin: WebsphereExample WAR [PATH]. Starts a server (cell01, node01,
 * server1) with the virtual hosts default_host (*:9080, *:9443) and admin_host (*:9060) and a few transport
 * chains, deploys the WAR at PATH (default /shop) through the deployer the plugin registered for
 * default_host, then undeploys it through the deployer registered for the installed application.
 */
public class WebsphereExample {

  public static void main(String[] args) throws Throwable {
    File war = new File(args[0]);
    String path = args.length > 1 ? args[1] : "/shop";
    WsServer server = new WsServer("cell01", "node01", "server1", java.nio.file.Files.createTempDirectory("was").toFile());
    WSWebContainer web = server.getWebContainer();
    VirtualHostImpl defaultHost = new VirtualHostImpl("default_host",
        new VirtualHost(new Alias[] {new Alias("*", "9080"), new Alias("*", "9443")}));
    web.addVirtualHost(defaultHost);
    web.addVirtualHost(new VirtualHostImpl("admin_host", new VirtualHost(new Alias[] {new Alias("*", "9060")})));
    server.getChannelFramework().addChainGroup(new ChainGroupData(WSWebContainer.ACCEPTOR_ID, new ChainData[] {
        chain("WCInboundDefault", FlowType.INBOUND, tcp("TCP_2", "*", "9080"), ch("HTTP_2"), ch("WCC_2")),
        chain("WCInboundDefaultSecure", FlowType.INBOUND, tcp("TCP_4", "*", "9443"), ch("SSL_2"), ch("HTTP_4"), ch("WCC_4")),
        chain("WCInboundAdmin", FlowType.INBOUND, tcp("TCP_1", "*", "9060"), ch("HTTP_1"), ch("WCC_1")),
        chain("WCInboundNamed", FlowType.INBOUND, tcp("TCP_5", "www.example.org", "9080"), ch("HTTP_5"), ch("WCC_5")),
        chain("SIBInbound", FlowType.INBOUND, tcp("TCP_6", "*", "7276"), ch("SIB_6")),
        chain("WCOutbound", FlowType.OUTBOUND, tcp("TCP_7", "*", "9080"), ch("HTTP_7"), ch("WCC_7"))}));
    server.start();
    HostIntegration hosts = HostIntegrationFactory.getInstance();
    System.out.println("Roots: " + hosts.getRoots());
    ServerDeployer deployer = hosts.getHostDeployer(defaultHost);
    System.out.println("default_host deployer: " + deployer.getClass().getName());
    deployer.deploy(path, war, null);
    System.out.println("Deployed; " + server.describe() + "; default_host serves " + defaultHost.getWebModules());
    File binaries = server.getBinaries(server.getApplications().get(0));
    ApplicationDeployer appDeployer = ApplicationIntegrationFactory.getInstance().getDeployer(binaries);
    System.out.println("Application deployer for " + binaries.getName() + ": " + appDeployer.getClass().getName());
    appDeployer.undeploy();
    System.out.println("Undeployed; " + server.describe() + "; default_host serves " + defaultHost.getWebModules()
        + "; binaries left: " + binaries.exists());
  }

  private static ChainData chain(String name, FlowType type, ChannelData... channels) {
    return new ChainData(name, type, channels);
  }

  private static ChannelData ch(String name) {
    return new ChannelData(name, new HashMap<Object, Object>());
  }

  private static ChannelData tcp(String name, String hostname, String port) {
    Map<Object, Object> bag = new HashMap<Object, Object>();
    bag.put("hostname", hostname);
    bag.put("port", port);
    return new ChannelData(name, bag);
  }
}
