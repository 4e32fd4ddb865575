/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.security.service;

import java.util.ArrayDeque;
import java.util.Deque;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.t3.srvr.T3Srvr;

/** The subjects the current thread runs as; only the server's kernel identity may push or pop. */
public class SecurityManager {

  private static final ThreadLocal<Deque<AuthenticatedSubject>> subjects = new ThreadLocal<Deque<AuthenticatedSubject>>() {
    protected Deque<AuthenticatedSubject> initialValue() {
      return new ArrayDeque<AuthenticatedSubject>();
    }
  };

  public static void pushSubject(AuthenticatedSubject kernelId, AuthenticatedSubject subject) {
    checkKernel(kernelId);
    subjects.get().push(subject);
  }

  public static void popSubject(AuthenticatedSubject kernelId) {
    checkKernel(kernelId);
    subjects.get().pop();
  }

  /** The subject the thread runs as, or null. */
  public static AuthenticatedSubject getCurrentSubject() {
    return subjects.get().peek();
  }

  private static void checkKernel(AuthenticatedSubject kernelId) {
    T3Srvr server = T3Srvr.getRunning();
    if (server == null || server.getKernelId() != kernelId) throw new SecurityException("Not the kernel identity");
  }
}
