/*
 * Immutable rolling-restart update mode with a session-drain timeout in seconds, created by
 * UpdateModes.RollingRestartModeBuilder with a default of 3600.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class RollingRestartImpl extends BaseUpdateMode implements RollingRestart {

  private final int timeout;

  public RollingRestartImpl(int timeout) {
    super("ROLLING");
    this.timeout = timeout;
  }

  public String getName() {
    return "ROLLING";
  }

  /**
   * Calls the Visitor overload that takes RollingRestart, chosen by the static type of this.
   */
  public void accept(UpdateMode.Visitor visitor) {
    visitor.visit(this);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RollingRestartImpl that = (RollingRestartImpl) o;

    return "ROLLING".equals(that.getName())
            && this.timeout == that.getTimeout();
  }

  public int hashCode() {
    return 31 * "ROLLING".hashCode() + timeout;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   * Emits, for example, timeout=3600 for the builder default.
   */
  protected void appendParameters(StringBuilder sb) {
    sb.append("timeout=").append(timeout);
  }
}
