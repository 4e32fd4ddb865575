/*
 * Parses build timestamps in one of three compact date patterns, choosing the pattern only by the
 * length of the string. An unknown length or a failed parse is logged and returns null instead of
 * throwing.
 */
package com.talnolio.liverebel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimestampUtil {

  private static final Logger log = LoggerFactory.getLogger(TimestampUtil.class);

  // Date formats keyed by their length, so a timestamp's length selects its format
  private static final Map formats = new HashMap();
  static {
    addFormat("yyyyMMddHHmmss");
    addFormat("yyyyMMdd-HHmm");
    addFormat("yyyyMMddHHmm");
  }

  /**
   * Each pattern must have a distinct length (14, 13 and 12 here), because a duplicate length
   * throws during class initialization.
   */
  private static void addFormat(String format) {
    Integer length = new Integer(format.length());
    if (formats.put(length, format) != null) {
      throw new IllegalStateException("Format already exists with length " + length);
    }
  }

  public static Date parse(String timestamp) {
    if (timestamp == null) {
      return null;
    }

    // A 12-character string is parsed with yyyyMMddHHmm, a 13-character one with yyyyMMdd-HHmm and
    // a 14-character one with yyyyMMddHHmmss; any other length has no entry.
    Integer length = new Integer(timestamp.length());
    String format = (String)formats.get(length);
    if (format == null) {
      log.error("Could not parse '" + timestamp + "' - unknown format.");
      return null;
    }

    try {
      // A new SimpleDateFormat is created for each call because the class is not thread-safe, and
      // the default lenient mode lets out-of-range fields roll over.
      Date result = new SimpleDateFormat(format).parse(timestamp);
      if (log.isTraceEnabled()) {
        log.trace("parse: {} -> {} ({})", new Object[] {timestamp, result, format});
      }
      return result;
    } catch (ParseException e) {
      log.error("Could not parse '" + timestamp + "' with format '" + format + "':", e);
      return null;
    }
  }
}
