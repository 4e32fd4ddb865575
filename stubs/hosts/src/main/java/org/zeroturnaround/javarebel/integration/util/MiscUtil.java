/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel.integration.util;

public class MiscUtil {

  public static ClassLoader getSystemClassLoader() {
    return ClassLoader.getSystemClassLoader();
  }

  /** The form Object.toString gives without an override: class name @ identity hash in hex. */
  public static String identityToString(Object o) {
    if (o == null) return "null";
    return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
  }
}
