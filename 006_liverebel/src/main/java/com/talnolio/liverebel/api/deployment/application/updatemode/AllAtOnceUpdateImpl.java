/*
 * Immutable all-at-once update mode that carries one connection timeout in seconds;
 * UpdateModes.AllAtOnceUpdateModeBuilder creates it, and visitors reach it through accept.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class AllAtOnceUpdateImpl extends BaseUpdateMode implements AllAtOnceUpdate {

  private final int timeout;

  public AllAtOnceUpdateImpl(int timeout) {
    super("ALL_AT_ONCE_UPDATE");
    this.timeout = timeout;
  }

  public String getName() {
    return "ALL_AT_ONCE_UPDATE";
  }

  public void accept(UpdateMode.Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Two instances are equal exactly when their timeouts match, because the class check already
   * ensures both return the same fixed name.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AllAtOnceUpdateImpl that = (AllAtOnceUpdateImpl) o;

    return "ALL_AT_ONCE_UPDATE".equals(that.getName())
            && this.timeout == that.getTimeout();
  }

  public int hashCode() {
    return 31 * "ALL_AT_ONCE_UPDATE".hashCode() + timeout;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   * Writes the timeout as, for example, timeout=30 when the builder default was kept.
   */
  protected void appendParameters(StringBuilder sb) {
    sb.append("timeout=").append(timeout);
  }
}
