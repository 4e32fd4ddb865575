/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.security.core;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/** Runs actions as the server's own (system) identity. */
public class SecurityContext {
  private static final ThreadLocal<Boolean> system = new ThreadLocal<Boolean>();

  public static Object runAsSystem(PrivilegedExceptionAction action) throws PrivilegedActionException {
    Boolean before = system.get();
    system.set(Boolean.TRUE);
    try {
      return action.run();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new PrivilegedActionException(e);
    } finally {
      system.set(before);
    }
  }

  public static boolean isSystem() {
    return Boolean.TRUE.equals(system.get());
  }
}
