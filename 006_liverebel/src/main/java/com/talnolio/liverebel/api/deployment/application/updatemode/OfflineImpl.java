/*
 * Immutable offline update mode that holds a connection timeout in seconds, built by
 * UpdateModes.OfflineModeBuilder and dispatched to visitors through accept.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class OfflineImpl extends BaseUpdateMode implements Offline {

  private final int timeout;

  /**
   * The constructor is package-private, so code outside this package must obtain instances through
   * UpdateModes.newOffline().
   */
  OfflineImpl(int timeout) {
    super("OFFLINE");
    this.timeout = timeout;
  }

  public String getName() {
    return "OFFLINE";
  }

  public void accept(UpdateMode.Visitor visitor) {
    visitor.visit(this);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OfflineImpl that = (OfflineImpl) o;

    return "OFFLINE".equals(that.getName())
            && this.timeout == that.getTimeout();
  }

  /**
   * Combines the fixed name hash with the timeout, so equal instances always produce the same
   * hash.
   */
  public int hashCode() {
    return 31 * "OFFLINE".hashCode() + timeout;
  }

  public int getTimeout() {
    return timeout;
  }

  protected void appendParameters(StringBuilder sb) {
    sb.append("timeout=").append(timeout);
  }
}
