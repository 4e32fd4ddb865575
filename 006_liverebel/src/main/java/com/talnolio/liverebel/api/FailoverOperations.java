package com.talnolio.liverebel.api;

import java.util.Date;

/**
 * Failover operations, called on the failover Command Center: the same calls CommandCenter
 * declares directly (registerAsFailover, syncWithFailover, checkPrimaryAlive,
 * getLastFailoverSyncTime).
 */
public interface FailoverOperations {
  boolean registerAsFailover(String commandCenterUrl, int syncIntervalMinutes, String user);

  void syncWithFailover();

  boolean checkPrimaryAlive();

  Date getLastFailoverSyncTime();
}
