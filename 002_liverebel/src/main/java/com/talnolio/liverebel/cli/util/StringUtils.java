/*
 * Joins an iterator's elements with a separator by delegating to Commons Lang.
 */
package com.talnolio.liverebel.cli.util;

import java.util.Iterator;

public class StringUtils {
  public static String join(Iterator<?> it, String separator) {
    return org.apache.commons.lang.StringUtils.join(it, separator);
  }
}
