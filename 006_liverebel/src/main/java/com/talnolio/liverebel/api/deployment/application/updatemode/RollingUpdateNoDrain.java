package com.talnolio.liverebel.api.deployment.application.updatemode;

/**
 * Rolling update of a number of nodes at a time, without waiting for sessions to drain.
 */
public interface RollingUpdateNoDrain extends UpdateMode {
  String NAME = "ROLLING_UPDATE_NO_DRAIN";

  int getNumberOfNodes();
}
