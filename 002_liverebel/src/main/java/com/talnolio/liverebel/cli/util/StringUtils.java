package com.talnolio.liverebel.cli.util;

import java.util.Iterator;

public class StringUtils {
  public static String join(Iterator<?> it, String separator) {
    StringBuilder sb = new StringBuilder();
    while (it.hasNext()) {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }
}
