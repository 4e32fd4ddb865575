package com.talnolio.liverebel.api.deployment.application.updatemode;

/**
 * Common part of the update modes: the name, and a text form with the mode's parameters.
 */
abstract class BaseUpdateMode implements UpdateMode {
  private final String name;

  protected BaseUpdateMode(String name) {
    this.name = name;
  }

  protected void appendParameters(StringBuilder sb) {
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(name).append('[');
    appendParameters(sb);
    return sb.append(']').toString();
  }
}
