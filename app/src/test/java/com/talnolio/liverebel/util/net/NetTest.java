/*
 * Checks network address helpers. Some checks run on the machine itself: its local IPv4 address
 * and interface MACs. Others use fixed text or values: MACs parsed from ifconfig and ipconfig
 * output, address strings converted to bytes and back, and socket addresses, host names, scope ids
 * and URIs. The machine checks assert only the form of the results, since a host may have no such
 * address or MAC.
 */
package com.talnolio.liverebel.util.net;

import static org.junit.Assert.*;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Map;

import org.junit.Test;

public class NetTest {

  @Test
  public void localAddressAndMac() throws Exception {
    Inet4Address ip = NetworkAddressUtil.getLocalIPv4Address();
    // The machine may have no non-loopback IPv4 address, so null is accepted.
    if (ip != null) {
      assertFalse(ip.isLoopbackAddress());
    }
    // getNetworkInterfaces yields untyped objects, which are cast to NetworkInterface.
    for (Object o : NetworkAddressUtil.getNetworkInterfaces()) {
      NetworkInterface iface = (NetworkInterface) o;
      String mac = NetworkAddressUtil.getHardwareAddress(iface);
      if (mac != null) {
        // Hardware addresses come as lowercase hex pairs joined by colons; an interface without
        // one gives null.
        assertTrue(mac, mac.matches("[0-9a-f]{2}(:[0-9a-f]{2})*"));
      }
    }
  }

  @Test
  public void macFromIfconfigAndIpconfigOutput() {
    // The text mixes the "ether" line format with the "HWaddr" header format; lo has no MAC line
    // at all.
    Map macs = IfConfig._getMacPerName(
        "eth0: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1500\n"
        + "        inet 10.1.2.3  netmask 255.255.255.0\n"
        + "        ether 02:42:ac:11:00:02  txqueuelen 0  (Ethernet)\n"
        + "lo: flags=73<UP,LOOPBACK,RUNNING>  mtu 65536\n"
        + "        inet 127.0.0.1  netmask 255.0.0.0\n"
        + "wlan0     Link encap:Ethernet  HWaddr 00:1A:2b:3c:4d:5e\n");
    assertEquals("02:42:ac:11:00:02", macs.get("eth0"));
    assertNull(macs.get("lo"));
    // The MAC keeps the mixed case it has in the output.
    assertEquals("00:1A:2b:3c:4d:5e", macs.get("wlan0"));

    String ipconfig = "Windows IP Configuration:\n\n"
        + "Ethernet adapter Local Area Connection:\n"
        + "   Description . . . . . . . . . . . : Intel(R) PRO/1000 MT\n"
        + "   Physical Address. . . . . . . . . : 00-0C-29-AB-CD-EF\n"
        + "Ethernet adapter Other:\n"
        + "   Description . . . . . . . . . . . : Other Card\n"
        + "   Physical Address. . . . . . . . . : 11-22-33-44-55-66\n";
    // Adapters are matched by their Description line, and the Physical Address under it is
    // returned with its dashes and case unchanged.
    assertEquals("00-0C-29-AB-CD-EF", IpConfig._getMacForDisplayName(ipconfig, "Intel(R) PRO/1000 MT"));
    assertEquals("11-22-33-44-55-66", IpConfig._getMacForDisplayName(ipconfig, "Other Card"));
  }

  @Test
  public void convertsAddresses() throws Exception {
    byte[] v4 = IpAddressConverter.convertStringToIpAddress("192.168.0.255");
    // Octets above 127 are negative as Java bytes, so 192, 168 and 255 need casts.
    assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 0, (byte) 255}, v4);
    assertEquals("192.168.0.255", IpAddressConverter.convertIpAddressToString(v4));
    byte[] v6 = IpAddressConverter.convertStringToIpAddress("fe80:0:0:0:0:0:abcd:1");
    assertEquals(16, v6.length);
    assertEquals("fe80:0:0:0:0:0:abcd:1", IpAddressConverter.convertIpAddressToString(v6));
    try {
      // Only the full eight-group IPv6 form is accepted.
      IpAddressConverter.convertStringToIpAddress("fe80::1"); // no "::" shorthand
      fail();
    } catch (IllegalArgumentException expected) {
    }

    InetSocketAddress sa = InetSocketAddressUtil.convert("web1", "10.0.0.7", 8080);
    assertEquals("web1", InetSocketAddressUtil.extractHostName(sa));
    assertEquals("10.0.0.7", sa.getAddress().getHostAddress());
    // An address given without a host name has none to extract, so the result is null.
    assertNull(InetSocketAddressUtil.extractHostName(InetSocketAddressUtil.convert("10.0.0.7")));
    assertEquals("web2", InetSocketAddressUtil.extractHostName(InetSocketAddress.createUnresolved("web2", 80)));
    // The URI is built from the address and port, not from the host name web1.
    assertEquals("http://10.0.0.7:8080", InetSocketAddressUtil.toUri("http", sa).toString());

    // The part after % is the numeric scope id, here 5.
    InetAddress scoped = InetSocketAddressUtil.convert("fe80:0:0:0:0:0:0:1%5");
    assertEquals(5, ((Inet6Address) scoped).getScopeId());
    assertEquals("5", InetSocketAddressUtil.extractScopeIdFromIPv6Address("fe80:0:0:0:0:0:0:1%5"));
    // IPv6 addresses are put in brackets in the URI host.
    assertEquals("http://[0:0:0:0:0:0:0:1]:80",
        InetSocketAddressUtil.toUri("http", InetSocketAddressUtil.convert(null, "0:0:0:0:0:0:0:1", 80)).toString());
  }
}
