/*
 * Builds InetAddress and InetSocketAddress objects from a host name and a literal IP string, and
 * extracts host names back out of them. When a literal IP is given, no name lookup is done: the
 * text is turned into bytes by IpAddressConverter and paired with the supplied host name. IPv6
 * literals carrying a "%" scope id are rebuilt with that scope through reflected Inet6Address
 * factory methods. These try a numeric scope first, then an interface name, and finally no scope.
 * An UnknownHostException is rethrown wrapped in a RuntimeException.
 */
package com.talnolio.liverebel.util.net;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;

public class InetSocketAddressUtil {

  public static final String SCOPE_ID_DELIM = "%";

  public static InetSocketAddress convert(String hostName, String ip, int port) {
    return new InetSocketAddress(convert(hostName, ip), port);
  }

  public static InetAddress convert(String ip) {
    return convert(null, ip);
  }

  /**
   * A null ip makes the host name be resolved by InetAddress.getByName, which may perform a
   * lookup.
   */
  public static InetAddress convert(String hostName, String ip) {
    try {
      if (ip != null) {
        String scopeId = extractScopeIdFromIPv6Address(ip);
        if (scopeId != null) {
          return newIPv6Address(hostName, ip, scopeId);
        } else {
          // getByAddress does not consult a resolver; a malformed ip raises
          // IllegalArgumentException from the converter rather than UnknownHostException.
          return InetAddress.getByAddress(hostName, IpAddressConverter.convertStringToIpAddress(ip));
        }
      } else {
        return InetAddress.getByName(hostName);
      }
    } catch (UnknownHostException e) {
      throw new RuntimeException(e);
    }
  }

  private static final Method getByAddressWithIntScopeId =
      ReflectionUtil.getDeclaredMethod(Inet6Address.class, "getByAddress", new Class[]{String.class, byte[].class, int.class});

  private static final Method getByAddressWithNetworkInterfaceScopeId =
      ReflectionUtil.getDeclaredMethod(Inet6Address.class, "getByAddress", new Class[]{String.class, byte[].class, NetworkInterface.class});

  private static InetAddress newIPv6Address(String hostName, String ip, String scopeId) throws UnknownHostException {
    // Strips "%" plus the scope id from the end; for "fe80:0:0:0:0:0:0:1%2" the length is 20 - 1 -
    // 1 = 18, keeping "fe80:0:0:0:0:0:0:1".
    ip = ip.substring(0, ip.length() - SCOPE_ID_DELIM.length() - scopeId.length());
    byte[] rawIp = IpAddressConverter.convertStringToIpAddress(ip);
    InetAddress result = null;
    try {
      // A non-numeric scope such as an interface name throws NumberFormatException here, and the
      // code moves on to the interface lookup.
      int scopeNum = Integer.parseInt(scopeId);
      result = (InetAddress)ReflectionUtil.invoke(getByAddressWithIntScopeId, null,
                                                  new Object[]{hostName, rawIp, new Integer(scopeNum)});
    } catch (NumberFormatException e) {

    }
    if (result != null) {
      return result;
    }
    try {
      // getByName returns null when no interface has that name.
      NetworkInterface nif = NetworkInterface.getByName(scopeId);
      result = (InetAddress)ReflectionUtil.invoke(getByAddressWithNetworkInterfaceScopeId, null,
                                                  new Object[]{hostName, rawIp, nif});
    } catch (SocketException e) {

    }
    if (result != null) {
      return result;
    }
    // Falls back to an address with no scope when neither reflected variant produced one.
    return Inet6Address.getByAddress(hostName, rawIp);
  }

  public static String extractScopeIdFromIPv6Address(String ip) {
    int percentPos = ip.indexOf(SCOPE_ID_DELIM);
    if (percentPos > -1) {
      // For "fe80:0:0:0:0:0:0:1%eth0" this yields "eth0"; a trailing "%" with nothing after it
      // yields null.
      String scopeId = ip.substring(percentPos);
      return (scopeId.length() > 1 ? scopeId.substring(1) : null);
    } else {
      return null;
    }
  }

  public static String extractHostName(InetAddress addr) {
    if (addr == null) {
      return null;
    }
    String addrText = addr.toString();
    int slashPos = addrText.indexOf('/');
    if (slashPos <= 0) {
      return null;
    }
    return addrText.substring(0, slashPos);
  }

  public static String extractHostName(InetSocketAddress addr) {
    if (addr == null) {
      return null;
    }
    if (addr.isUnresolved()) {
      // The host as given: toString renders "host/<unresolved>:port" since JDK 14.
      return addr.getHostString();
    } else {
      return extractHostName(addr.getAddress());
    }
  }

  public static URI toUri(String scheme, InetSocketAddress addr) {
    // Uses the numeric host address, so the address must be resolved for getAddress to return a
    // value.
    return UriUtil.newURI(scheme, addr.getAddress().getHostAddress(), addr.getPort());
  }

}
