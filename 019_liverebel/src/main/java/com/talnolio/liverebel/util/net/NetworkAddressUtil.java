/*
 * Finds the local machine's IPv4 address and looks up MAC addresses for interfaces or addresses.
 * The local address comes from the host name first. Failing that, it comes from the interfaces as
 * ordered by getNetworkInterfaces, taking the first IPv4 address of an interface that has a MAC.
 * MAC lookups are delegated to HardwareAddressUtil, so they may run ipconfig or ifconfig the first
 * time one is needed.
 */
package com.talnolio.liverebel.util.net;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class NetworkAddressUtil {

  private static final Logger log = LoggerFactory.getLogger(NetworkAddressUtil.class);

  public static Inet4Address getLocalIPv4Address() throws SocketException {
    // try according to hostname
    try {
      // Any exception from the host name lookup is ignored so the interface scan can still run; a
      // loopback result is also passed over.
      InetAddress result = InetAddress.getLocalHost();
      if (!result.isLoopbackAddress() && result.getAddress().length == 4 && result instanceof Inet4Address) {
        return (Inet4Address)result;
      }
    } catch (Exception e) {
      // ignore
    }
    // try our best according to mac address
    List ifaces = getNetworkInterfaces();
    for (Iterator i = ifaces.iterator(); i.hasNext();) {
      NetworkInterface iface = (NetworkInterface)i.next();
      Inet4Address result = getIPv4AddressWithHardwareAddress(iface);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns interfaces whose names start with "eth" or "en" first, sorted by name, then every
   * other interface in the order the platform reports them.
   */
  public static List getNetworkInterfaces() throws SocketException {
    List result = new ArrayList();

    // TreeMap sorts names as strings, so "en0" precedes "eth0" and "eth10" precedes "eth2".
    TreeMap important = new TreeMap(); // names => ifaces
    List unimportant = new ArrayList();

    Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
    if (ifaces != null) {
      while (ifaces.hasMoreElements()) {
        NetworkInterface iface = (NetworkInterface)ifaces.nextElement();
        String name = iface.getName();
        if (isImportantInterfaceName(name)) {
          important.put(name, iface);
        } else {
          unimportant.add(iface);
        }
      }
    }

    result.addAll(important.values());
    result.addAll(unimportant);
    return result;
  }

  private static boolean isImportantInterfaceName(String name) {
    // Lowercasing first makes "ETH0" count as well as "eth0"; names like "enp3s0" also match
    // through the "en" prefix.
    name = name.toLowerCase();
    return name.startsWith("eth") || name.startsWith("en");
  }

  private static Inet4Address getIPv4AddressWithHardwareAddress(NetworkInterface iface) {
    Enumeration addresses = iface.getInetAddresses();
    while (addresses.hasMoreElements()) {
      InetAddress address = (InetAddress)addresses.nextElement();
      // An interface without a MAC yields null for every address here, so getLocalIPv4Address
      // skips such interfaces.
      if (Inet4Address.class.isAssignableFrom(address.getClass()) &&
          getHardwareAddress(iface) != null) {
        return (Inet4Address)address;
      }
    }
    return null;
  }

  public static Inet4Address getIPv4Address(NetworkInterface iface) {
    Enumeration addresses = iface.getInetAddresses();
    while (addresses.hasMoreElements()) {
      InetAddress address = (InetAddress)addresses.nextElement();
      // Returns the first IPv4 address in the interface's enumeration order, or null if it has
      // only other kinds.
      if (Inet4Address.class.isAssignableFrom(address.getClass())) {
        return (Inet4Address)address;
      }
    }
    return null;
  }

  public static String getHardwareAddress(NetworkInterface iface) {
    return (iface == null ? null : HardwareAddressUtil.getHardwareAddress(iface));
  }

  public static String getHardwareAddress(InetAddress addr) {
    return getHardwareAddress(getNetworkInterface(addr));
  }

  private static NetworkInterface getNetworkInterface(InetAddress addr) {
    if (addr != null) {
      try {
        // getByInetAddress returns null when no interface holds the address; a SocketException is
        // logged and also yields null.
        return NetworkInterface.getByInetAddress(addr);
      } catch (SocketException e) {
        log.debug("Error occurred:", e);
      }
    }
    return null;
  }

}
