/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

/** The host makes the servlet container's context facade implement this, so it can key applications by it. */
public interface RebelServletContext {
}
