/*
 * Immutable rolling-update mode that holds a session-drain timeout in seconds;
 * RollingUpdateModeBuilder supplies it, which is 3600 unless overridden with a non-negative value.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class RollingUpdateImpl extends BaseUpdateMode implements RollingUpdate {

  private final int timeout;

  public RollingUpdateImpl(int timeout) {
    super("ROLLING_UPDATE");
    this.timeout = timeout;
  }

  public String getName() {
    return "ROLLING_UPDATE";
  }

  public void accept(UpdateMode.Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Equality depends only on the timeout: two instances built with 60 are equal, while 60 and 3600
   * are not.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RollingUpdateImpl that = (RollingUpdateImpl) o;

    return "ROLLING_UPDATE".equals(that.getName())
            && this.timeout == that.getTimeout();
  }

  public int hashCode() {
    return 31 * "ROLLING_UPDATE".hashCode() + timeout;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   * Produces, for example, timeout=60.
   */
  protected void appendParameters(StringBuilder sb) {
    sb.append("timeout=").append(timeout);
  }
}
