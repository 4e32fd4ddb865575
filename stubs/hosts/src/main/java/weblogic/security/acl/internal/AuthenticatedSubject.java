/* Stand-in for WebLogic Server (weblogic.*): only what the WebLogic deploy plugin (020) uses or patches. */
package weblogic.security.acl.internal;

/** An identity the server's calls run as. */
public class AuthenticatedSubject {
  private final String name;

  public AuthenticatedSubject(String name) {
    this.name = name;
  }

  public String toString() {
    return "AuthenticatedSubject(" + name + ")";
  }
}
