/*
 * Returns the MAC address of a network interface as text, using one strategy chosen when the class
 * is initialized. The first choice reads the address through NetworkInterface.getHardwareAddress
 * by reflection. If that method cannot be found, the code falls back to parsing ipconfig output on
 * Windows, matched by display name, or ifconfig output elsewhere, matched by interface name. Any
 * exception from the chosen strategy is logged and turned into null.
 */
package com.talnolio.liverebel.util.net;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Method;
import java.net.NetworkInterface;

class HardwareAddressUtil {

  private static final Logger log = LoggerFactory.getLogger(HardwareAddressUtil.class);

  public static final String PROPERTY_REBEL_MAC_JAVA6 = "rebel.mac_java6";

  private static final boolean macJava6Enabled = true;

  /**
   * Chosen once at class initialization; every later call shares this strategy.
   */
  private static final Impl impl = createImpl();

  public static String getHardwareAddress(NetworkInterface iface) {
    try {
      return impl.getHardwareAddress(iface);
    } catch (Exception e) {
      log.debug("Failed to get hardware address:", e);
      return null;
    }
  }

  private static Impl createImpl() {
    Impl result = null;
    if (macJava6Enabled) {
      result = Java6Impl.create();
    }
    if (result == null) {
      // The os.name system property decides between the two command-based fallbacks; any name
      // starting with "Windows" uses ipconfig.
      if (System.getProperty("os.name").startsWith("Windows")) {
        result = new WindowsImpl();
      } else {
        result = new UnixImpl();
      }
    }
    log.debug("Using hardware address implementation: {}", result);
    return result;
  }

  private static class Java6Impl implements Impl {

    private final Method m;

    public static Impl create() {
      Method m = null;
      try {
        // A NoSuchMethodException here leaves create returning null, which makes createImpl pick a
        // command-based strategy.
        m = NetworkInterface.class.getDeclaredMethod("getHardwareAddress");
        return new Java6Impl(m);
      } catch (NoSuchMethodException e) {
        // it's fine
      } catch (Exception e) {
        log.error("Failed to get method:", e);
      }
      return null;
    }

    public Java6Impl(Method m) {
      this.m = m;
    }

    public String getHardwareAddress(NetworkInterface iface) throws Exception{
      // The reflected call yields null or an empty array for interfaces without an address, such
      // as loopback, and format maps both to null.
      return format((byte[])m.invoke(iface));
    }

    @Override
    public String toString() {
      return "Java6";
    }
  }

  private static class WindowsImpl implements Impl {

    public String getHardwareAddress(NetworkInterface iface) {
      return IpConfig.getMacForDisplayName(iface.getDisplayName());
    }

    @Override
    public String toString() {
      return "IpConfig";
    }

  }

  private static class UnixImpl implements Impl {

    public String getHardwareAddress(NetworkInterface iface) {
      return IfConfig.getMacForName(iface.getName());
    }

    @Override
    public String toString() {
      return "IfConfig";
    }

  }

  private interface Impl {

    public String getHardwareAddress(NetworkInterface iface) throws Exception;

  }

  /**
   * Renders each byte as two lowercase hex digits joined by colons; for example, bytes 0x00, 0x1A,
   * 0xFF become "00:1a:ff".
   */
  private static String format(byte[] hardwareAddress) {
    if (hardwareAddress == null || hardwareAddress.length == 0) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < hardwareAddress.length; i++) {
      // Masking with 0xff turns a negative byte such as (byte)0xFF into 255 before the padding
      // check.
      int b = hardwareAddress[i] & 0xff;
      if (b < 16) {
        sb.append("0");
      }
      sb.append(Integer.toHexString(b));
      if (i < hardwareAddress.length - 1) {
        sb.append(":");
      }
    }
    return sb.toString();
  }

}
