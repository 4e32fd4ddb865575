package com.talnolio.liverebel.api.update;

import java.io.File;
import java.util.Collection;

/**
 * Every method returns a ConfigurableUpdate, so the targets, timeout and modes can be chained in
 * one expression on top of the prepared, pausable update.
 */
public interface ConfigurableUpdate extends PreparedPausableUpdate {

  /**
   * Specify targeted server for this update operation.
   */
  ConfigurableUpdate on(String server);

  /**
   * Specify targeted server list for this update operation.
   */
  ConfigurableUpdate on(Collection<String> servers);

  /**
   * Specify targeted group for this update operation.
   */
  ConfigurableUpdate onGroup(String group);

  /**
   * Specify targeted group list for this update operation.
   */
  ConfigurableUpdate onGroups(Collection<String> groups);

  /**
   * Specify deployment timeout.
   */
  ConfigurableUpdate withTimeout(int timeout);

  /**
   * Enables the offline mode.
   */
  ConfigurableUpdate enableOffline();

  /**
   * Enables the rolling mode.
   */
  ConfigurableUpdate enableRolling();

  /**
   * Enables the script execution.
   */
  ConfigurableUpdate enableScriptExecution();

  /**
   * Enables the auto strategy.
   */
  ConfigurableUpdate enableAutoStrategy(boolean version);

  ConfigurableUpdate setScriptExecutionDescription(File description);
}
