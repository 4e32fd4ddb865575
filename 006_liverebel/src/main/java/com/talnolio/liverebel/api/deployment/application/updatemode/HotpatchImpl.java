/*
 * Hotpatch update mode with a fixed timeout; equality and hashing both combine the constant name
 * with that timeout, so equal objects hash alike.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class HotpatchImpl extends BaseUpdateMode implements Hotpatch {
  private final int timeout;

  public HotpatchImpl(int timeout) {
    super(NAME);
    this.timeout = timeout;
  }

  public String getName() {
    return NAME;
  }

  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class check, so an instance of a subclass never compares equal.
    if (o == null || getClass() != o.getClass()) return false;

    HotpatchImpl that = (HotpatchImpl) o;

    return NAME.equals(that.getName()) &&
            timeout == that.getTimeout();
  }

  @Override
  public int hashCode() {
    int result = NAME.hashCode();
    // Timeouts differing by one, such as 5 and 6, give hashes differing by one.
    result = 31 * result + timeout;
    return result;
  }

  public int getTimeout() {
    return timeout;
  }

  @Override
  protected void appendParameters(StringBuilder sb) {
    sb.append("timeout=").append(timeout);
  }
}
