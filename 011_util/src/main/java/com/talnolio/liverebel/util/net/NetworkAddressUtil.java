/*
 * Chooses a local IPv4 address by walking the network interfaces, with interfaces named eth or en
 * tried first, and returns the first IPv4 address on an interface that reports a hardware address.
 * getNetworkInterfaces sets the order, and getIPv4AddressWithHardwareAddress checks each
 * interface. Hardware address lookup is passed to HardwareAddressUtil. Both address scans share
 * the Inet4Address class, which is loaded once and cached in a static field.
 */
package com.talnolio.liverebel.util.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkAddressUtil {

    private static final Logger log   = LoggerFactory.getLogger(NetworkAddressUtil.class);

    /**
     * Null until the first address scan loads it, then reused by both scans.
     */
    static Class                inet4AddressClass;

    public static Inet4Address getLocalIPv4Address() throws SocketException {
        List interfaces = getNetworkInterfaces();
        Iterator it = interfaces.iterator();
        while (it.hasNext()) {
            NetworkInterface nif = (NetworkInterface) it.next();
            Inet4Address ipv4 = getIPv4AddressWithHardwareAddress(nif);
            if (ipv4 != null)
                return ipv4;
        }
        // Null when no interface has both an IPv4 address and a hardware address, including when
        // no interfaces are listed.
        return null;
    }

    // Interfaces named eth* or en* come first, the rest keep their order after them.
    private static List getNetworkInterfaces() throws SocketException {
        List importantInterfaces = new ArrayList();
        List unimportantInterfaces = new ArrayList();
        Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
        // The platform call returns null when no interfaces are found, which leaves both lists
        // empty.
        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = (NetworkInterface) interfaces.nextElement();
                String interfaceName = nif.getName();
                if (isImportantInterfaceName(interfaceName)) {
                    importantInterfaces.add(nif);
                } else {
                    unimportantInterfaces.add(nif);
                }
            }
        }
        // For example, [lo, eth0, wlan0] becomes [eth0, lo, wlan0].
        importantInterfaces.addAll(unimportantInterfaces);
        return importantInterfaces;
    }

    private static boolean isImportantInterfaceName(String interfaceName) {
        // Lowercasing makes the test ignore case, so both "ETH0" and "en0" count as important.
        interfaceName = interfaceName.toLowerCase();
        return interfaceName.startsWith("eth") || interfaceName.startsWith("en");
    }

    private static Inet4Address getIPv4AddressWithHardwareAddress(NetworkInterface iface) {
        Enumeration addresses = iface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress addr = (InetAddress) addresses.nextElement();
            // Checking the runtime class skips IPv6 addresses.
            if ((inet4AddressClass != null ? inet4AddressClass : (inet4AddressClass = loadClass("java.net.Inet4Address"))).isAssignableFrom(addr.getClass())) {
                // Only an interface that reports a hardware address can yield an address.
                if (getHardwareAddress(iface) != null) {
                    return (Inet4Address) addr;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the scan above, this needs no hardware address and returns the first IPv4 address, or
     * null.
     */
    public static Inet4Address getIPv4Address(NetworkInterface iface) {
        Enumeration addresses = iface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress addr = (InetAddress) addresses.nextElement();
            if ((inet4AddressClass != null ? inet4AddressClass : (inet4AddressClass = loadClass("java.net.Inet4Address"))).isAssignableFrom(addr.getClass())) {
                return (Inet4Address) addr;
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
        NetworkInterface iface = null;
        if (addr != null) {
            try {
                iface = NetworkInterface.getByInetAddress(addr);
            } catch (SocketException e) {
                // A failed lookup is logged and treated as no interface, so the caller gets null
                // instead of an exception.
                log.debug("Error occurred:", e);
            }
        }
        return iface;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an unchecked error, with the original exception kept
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
