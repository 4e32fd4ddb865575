package com.talnolio.liverebel.util.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orders network interfaces so that wired-looking ones (names starting eth or en) are tried first
 * when picking a local IPv4 address.
 */
public class NetworkAddressUtil {
  private static final Logger log = LoggerFactory.getLogger(NetworkAddressUtil.class);

  /**
   * Gets the first IPv4 address of an interface with a non-null hardware address (eth* and en* first).
   * @throws SocketException
   */
  public static Inet4Address getLocalIPv4Address() throws SocketException {
    List ifaces = getNetworkInterfaces();
    for (Iterator it = ifaces.iterator(); it.hasNext();) {
      NetworkInterface iface = (NetworkInterface) it.next();
      Inet4Address inet4Address = getIPv4AddressWithHardwareAddress(iface);
      if (inet4Address != null) {
        return inet4Address;
      }
    }
    // Null when no interface has both an IPv4 address and a hardware address.
    return null;
  }

  /**
   * Returns a list of NetworkInterfaces.
   * Eth* and en* first, if found, sorted by name.
   * @throws SocketException
   */
  public static List getNetworkInterfaces() throws SocketException {

    // result list
    List result = new ArrayList();

    // holds eth* and en*
    Map important = new TreeMap();

    // holds the rest
    List unimportant = new ArrayList();
    Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
    // With no interfaces the result is an empty list, and getLocalIPv4Address then returns null.
    if (ifaces != null) {
      while (ifaces.hasMoreElements()) {
        NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
        String name = iface.getName();
        // Case-insensitive prefix match, so "eno1", "enp0s3" and "ETH0" all count as important.
        // The TreeMap keys on the name, so these come out in alphabetical order.
        if (isImportantInterfaceName(name)) {
          important.put(name, iface);
        } else {
          // The rest keep the order the platform enumerated them in.
          unimportant.add(iface);
        }
      }
    }

    // add eth* and en* first
    result.addAll(important.values());

    // add others to end
    result.addAll(unimportant);

    return result;
  }

  private static boolean isImportantInterfaceName(String name) {
    name = name.toLowerCase();
    return name.startsWith("eth") || name.startsWith("en");
  }

  // Returns the first IPv4 address of the interface, only if the interface has a hardware address.
  private static Inet4Address getIPv4AddressWithHardwareAddress(NetworkInterface iface) {
    Enumeration addresses = iface.getInetAddresses();
    while (addresses.hasMoreElements()) {
      InetAddress address = (InetAddress) addresses.nextElement();
      // Skips IPv6 entries, so an interface with only IPv6 addresses yields null here.
      if (Inet4Address.class.isAssignableFrom(address.getClass())) {
        // The hardware-address check is repeated for each IPv4 address, but only the first one
        // that passes is returned.
        if (getHardwareAddress(iface) != null) {
          return (Inet4Address) address;
        }
      }
    }
    return null;
  }

  public static Inet4Address getIPv4Address(NetworkInterface iface) {
    Enumeration addresses = iface.getInetAddresses();
    while (addresses.hasMoreElements()) {
      InetAddress address = (InetAddress) addresses.nextElement();
      if (Inet4Address.class.isAssignableFrom(address.getClass())) {
        return (Inet4Address) address;
      }
    }
    return null;
  }

  public static String getHardwareAddress(NetworkInterface iface) {
    return iface == null ? null : HardwareAddressUtil.getHardwareAddress(iface);
  }

  public static String getHardwareAddress(InetAddress addr) {
    return getHardwareAddress(getNetworkInterface(addr));
  }

  private static NetworkInterface getNetworkInterface(InetAddress addr) {
    if (addr != null) {
      try {
        return NetworkInterface.getByInetAddress(addr);
      } catch (SocketException e) {
        // A lookup failure is logged at debug and treated like an unknown address, giving null.
        log.debug("Error occurred:", e);
        return null;
      }
    } else {
      return null;
    }
  }
}
