/*
 * Immutable rolling-update-without-drain mode; unlike the other modes, its only parameter is a
 * node count rather than a timeout, defaulting to 1 in RollingUpdateNoDrainModeBuilder.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

class RollingUpdateNoDrainImpl extends BaseUpdateMode implements RollingUpdateNoDrain {

  /**
   * Stored exactly as the builder received it; no range check happens on the way here.
   */
  private final int numberOfNodes;

  RollingUpdateNoDrainImpl(int numberOfNodes) {
    super("ROLLING_UPDATE_NO_DRAIN");
    this.numberOfNodes = numberOfNodes;
  }

  public int getNumberOfNodes() {
    return numberOfNodes;
  }

  public String getName() {
    return "ROLLING_UPDATE_NO_DRAIN";
  }

  public void accept(UpdateMode.Visitor visitor) {
    visitor.visit(this);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RollingUpdateNoDrainImpl that = (RollingUpdateNoDrainImpl) o;

    return "ROLLING_UPDATE_NO_DRAIN".equals(that.getName())
      && this.numberOfNodes == that.getNumberOfNodes();
  }

  public int hashCode() {
    return 31 * "ROLLING_UPDATE_NO_DRAIN".hashCode() + numberOfNodes;
  }

  /**
   * Writes numberOfNodes=2 for a builder given 2, so the label differs from the one the timeout
   * modes use.
   */
  protected void appendParameters(StringBuilder sb) {
    sb.append("numberOfNodes=").append(numberOfNodes);
  }
}
