package com.talnolio.liverebel.api.deployment.application.updatemode;

/**
 * A mode that waits up to a timeout, in seconds.
 */
public interface TimeoutingMode {
  int getTimeout();
}
