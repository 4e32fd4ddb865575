/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

import java.net.URL;

/** Finds the class file of a class by its dotted name; null when there is none. */
public interface ClassResourceSource {
  URL getClassResource(String className);
}
