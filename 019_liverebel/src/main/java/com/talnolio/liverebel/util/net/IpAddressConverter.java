/*
 * Converts between IP address bytes and their text form in both directions. It handles IPv4 dotted
 * decimal and IPv6 written as eight full hex groups. The text parser picks the IPv4 path if the
 * string has any dot, and otherwise the IPv6 path if it has any colon. It rejects everything else
 * with IllegalArgumentException.
 */
package com.talnolio.liverebel.util.net;

public class IpAddressConverter {

  private static final int NUM_OF_IPV4_PIECES = 4;
  private static final int NUM_OF_IPV4_BYTES = 4;
  private static final int NUM_OF_IPV6_PIECES = 8;
  /**
   * Bytes per IPv6 group, so NUM_OF_IPV6_BYTES is 8 * 2 = 16.
   */
  private static final int NUM_OF_BYTES_IN_INT = 2;
  private static final int NUM_OF_IPV6_BYTES = NUM_OF_IPV6_PIECES * NUM_OF_BYTES_IN_INT;

  public static String convertIpAddressToString(byte[] address) {
    if (address == null) {
      return null;
    }
    if (address.length == NUM_OF_IPV4_BYTES) {
      // Masking with 0xff prints a byte such as (byte)0xC0 as 192 rather than -64.
      return (address[0] & 0xff) + "." + (address[1] & 0xff) + "." + (address[2] & 0xff) + "." + (address[3] & 0xff);
    } else if (address.length == NUM_OF_IPV6_BYTES) {
      // 39 is the longest result: eight groups of four hex digits plus seven colons.
      StringBuffer sb = new StringBuffer(39);
      for (int i = 0; i < NUM_OF_IPV6_PIECES; i++) {
        // Joins each pair of bytes into one 16-bit group printed without leading zeros; bytes
        // 0x0D, 0xB8 give "db8", and no "::" shortening is applied.
        sb.append(Integer.toHexString(((address[i << 1] << 8) & 0xff00) | (address[(i << 1) + 1] & 0xff)));
        if (i < NUM_OF_IPV6_PIECES - 1) {
          sb.append(":");
        }
      }
      return sb.toString();
    } else {
      throw new IllegalArgumentException("invalid IP address length: " + address.length);
    }
  }

  public static byte[] convertStringToIpAddress(String addr) {
    if (addr == null) {
      return null;
    }
    int dotPos = addr.indexOf('.');
    if (dotPos > -1) {
      return convertStringToIpV4Address(addr);
    } else {
      int colonPos = addr.indexOf(':');
      if (colonPos > -1) {
        return convertStringToIpV6Address(addr);
      } else {
        throw new IllegalArgumentException("Unrecognized IPv4 or IPv6 IP address: " + addr);
      }
    }
  }

  private static byte[] convertStringToIpV4Address(String addr) {
    String[] components = addr.split("\\.");
    if (components.length != NUM_OF_IPV4_PIECES) {
      throw new IllegalArgumentException("IPv4 IP address should contain 4 pieces, not " + components.length);
    }
    byte[] bytes = new byte[NUM_OF_IPV4_BYTES];
    for (int i = 0; i < components.length; i++) {
      // Each piece is parsed as decimal and cast to a byte, so "255" becomes (byte)-1, whose
      // unsigned value is 255.
      bytes[i] = (byte)Integer.parseInt(components[i]);
    }
    return bytes;
  }

  private static byte[] convertStringToIpV6Address(String addr) {
    String[] components = addr.split("\\:");
    // The "::" shorthand is not expanded; "::1" splits into three pieces and is rejected here.
    if (components.length != 8) {
      throw new IllegalArgumentException("IPv6 IP address should contain 8 pieces, not " + components.length);
    }
    byte[] bytes = new byte[NUM_OF_IPV6_BYTES];
    for (int i = 0; i < components.length; i++) {
      int v = Integer.parseInt(components[i], 16);
      // The high byte of each group goes first; group "db8" (3512) yields bytes 0x0D and 0xB8.
      bytes[i << 1] = (byte)(v >> 8);
      bytes[(i << 1) + 1] = (byte)v;
    }
    return bytes;
  }

}
