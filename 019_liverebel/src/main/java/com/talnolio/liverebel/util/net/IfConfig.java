/*
 * Maps Unix interface names to MAC addresses by running ifconfig once and parsing its text. The
 * nested holder class runs the command and parses the output the first time a lookup reaches it,
 * so the result is computed once and shared by all callers. If the command or the parse fails,
 * every lookup returns null. Parsing keys each colon-separated MAC by the most recent adapter
 * header line above it.
 */
package com.talnolio.liverebel.util.net;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IfConfig {

  private static final Logger log = LoggerFactory.getLogger(IfConfig.class);

  private static class Data {
    /**
     * Class initialization of this holder happens on first use of getMacForName, so ifconfig is
     * not run until a MAC is actually requested.
     */
    private static final Map macPerName = _getMacPerName(execute());

    private static String execute() {
      try {
        try {
          // An IOException, such as when ifconfig is not on the PATH, triggers a retry with the
          // absolute path; any other failure ends with null.
          return ExecUtil.execute("ifconfig");
        } catch(IOException e) {
          return ExecUtil.execute("/sbin/ifconfig");
        }
      } catch (Throwable t) {
        log.debug("Error occurred:", t);
        return null;
      }
    }
    public static String getMacForName(String name) {
      return macPerName == null ? null : (String)macPerName.get(name);
    }
  }


  public static String getMacForName(String name) {
    return Data.getMacForName(name);
  }

  /**
   * Parses the given ifconfig output directly, without the cached macPerName field.
   */
  public static Map _getMacPerName(String contents) {
    if (contents == null) {
      return null;
    }
    try {
      return getMacPerNameInternal(contents);
    } catch (Exception e) {
      log.debug("Error occurred:", e);
      return null;
    }
  }

  private static Map getMacPerNameInternal(String contents) throws Exception {
    Map result = new HashMap();
    BufferedReader br = new BufferedReader(new StringReader(contents));
    String strLine;

    // With matches(), only lines beginning with a letter or digit count as headers, so indented
    // detail lines are skipped; the name is the leading alphanumeric run, for example "eth0" from
    // "eth0: flags=4163".
    String newAdaptorRegex = "(\\p{Alnum}+).*";
    Pattern newAdaptorPattern = Pattern.compile(newAdaptorRegex);

    String macAddressRegex = "((\\p{XDigit}\\p{XDigit}\\:){5}\\p{XDigit}\\p{XDigit})"; //aa:bb:cc:dd:ee:ff

    Pattern macPattern = Pattern.compile(macAddressRegex);

    String currentName = null;
    while ((strLine = br.readLine()) != null)   {
      Matcher newAdaptorMatcher = newAdaptorPattern.matcher(strLine);
      if (newAdaptorMatcher.matches()) {
        currentName = newAdaptorMatcher.group(1);
        log.trace("New adaptor: {}", currentName);
      }

      Matcher macMatcher = macPattern.matcher(strLine);
      // find() searches anywhere in the line; a later MAC in the same block replaces the earlier
      // one, and a MAC seen before any header is stored under a null key.
      if (macMatcher.find()) {
        String mac = macMatcher.group(0);
        log.trace("MAC {}", mac);
        result.put(currentName, mac);
      }
    }
    return result;
  }
}
