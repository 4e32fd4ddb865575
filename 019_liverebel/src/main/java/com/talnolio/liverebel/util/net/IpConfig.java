/*
 * Maps Windows network adapter display names to MAC addresses by running "ipconfig /all" once and
 * parsing its output. The nested holder class does the work the first time a lookup reaches it and
 * keeps the map for all later calls. The map is null if the command or the parse fails. Parsing
 * records only adapters whose description matches a display name reported by NetworkInterface, and
 * it keys each dash-separated MAC by that name.
 */
package com.talnolio.liverebel.util.net;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpConfig {

  private static final Logger log = LoggerFactory.getLogger(IpConfig.class);

  private static class Data {
    /**
     * Initialized when getMacForDisplayName first touches the holder class, so ipconfig runs at
     * most once and only when needed.
     */
    private static final Map macPerDisplayName = findMacPerDisplayName();

    private static String execute() {
      try {
        return ExecUtil.execute("ipconfig /all");
      } catch (Throwable t) {
        log.debug("Error occurred:", t);
        return null;
      }
    }

    public static Map findMacPerDisplayName() {
      String output = execute();
      if (output == null) {
        return null;
      }
      try {
        // The set of display names known to Java decides which description values count as adapter
        // names during the parse.
        return _getMacPerDisplayNameInternal(output, IpConfig.getInterfacesDisplayNames());
      } catch (Exception e) {
        log.debug("Error occurred:", e);
        return null;
      }
    }

    public static String getMacForDisplayName(String displayName) {
      return macPerDisplayName == null ? null : (String)macPerDisplayName.get(displayName);
    }
  }

  public static String getMacForDisplayName(String displayName) {
    return Data.getMacForDisplayName(displayName);
  }

  /**
   * Parses the given ipconfig output directly, without the cached macPerDisplayName field.
   */
  public static String _getMacForDisplayName(String contents, String displayName) {
    // Wraps the one name in a set so the shared parser can serve a single lookup on ipconfig text
    // supplied by the caller.
    Set displayNames = new HashSet(Arrays.asList(new String[]{displayName}));
    try {
      Map macs = _getMacPerDisplayNameInternal(contents, displayNames);
      return (String)macs.get(displayName);
    } catch (Exception e) {
      log.debug("Error occurred:", e);
      return null;
    }
  }

  public static Map _getMacPerDisplayNameInternal(String contents, Set displayNames) throws Exception {
    log.trace("Display names: " + displayNames);
    Map result = new HashMap();
    BufferedReader br = new BufferedReader(new StringReader(contents));
    String strLine;

    // A header is a whole line starting with an upper-case letter and ending in a colon, such as
    // "Ethernet adapter Local Area Connection:"; indented detail lines never match.
    String newAdaptorRegex = "([A-Z].*)\\:$";
    Pattern newAdaptorPattern = Pattern.compile(newAdaptorRegex);

    String macAddressRegex = "((\\p{XDigit}\\p{XDigit}-){5}\\p{XDigit}\\p{XDigit})$"; //aa-bb-cc-dd-ee-ff

    Pattern macPattern = Pattern.compile(macAddressRegex);

    String currentDisplayName = null;
    boolean macFound = false;
    while ((strLine = br.readLine()) != null)   {
      Matcher newAdaptorMatcher = newAdaptorPattern.matcher(strLine);
      if (newAdaptorMatcher.matches()) {
        // Each header starts a new adapter block: the name is cleared and the block may record one
        // MAC again.
        currentDisplayName = null;
        macFound = false;
        continue;
      }

      Matcher macMatcher = macPattern.matcher(strLine);
      // Only the first MAC in a block is stored, keyed by whatever name is current, so the
      // matching description line must come before the address line or the MAC goes under a null
      // key.
      if (macMatcher.find() && !macFound) {
        String mac = macMatcher.group(0);
        result.put(currentDisplayName, mac);
        macFound = true;
        continue;
      }

      // For other lines, the text after the first colon is trimmed and taken as the adapter name
      // if it equals a known display name; for "   Description . . . : Example Adapter" the value
      // is "Example Adapter".
      int i = strLine.indexOf(':');
      if (i != -1) {
        String value = strLine.substring(i + 1).trim();
        if (displayNames.contains(value)) {
          currentDisplayName = value;
        }
      }
    }
    return result;
  }

  private static Set getInterfacesDisplayNames() throws SocketException {
    Set result = new HashSet();
    Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
    // getNetworkInterfaces may return null when no interfaces exist, which leaves the set empty.
    if (ifaces != null) {
      while (ifaces.hasMoreElements()) {
        NetworkInterface iface = (NetworkInterface)ifaces.nextElement();
        result.add(iface.getDisplayName());
      }
    }
    return result;
  }

}
