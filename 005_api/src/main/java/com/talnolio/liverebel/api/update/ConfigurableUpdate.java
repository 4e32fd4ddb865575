package com.talnolio.liverebel.api.update;

import java.io.File;
import java.util.Collection;

/**
 * Fluent configuration of an update; every method returns the same object, so settings accumulate
 * until the update is run.
 */
public interface ConfigurableUpdate extends PreparedPausableUpdate {
  /**
   * Perform the update only on the specified server.
   * <p>
   * Calling this method has same effect of calling {@link #on(Collection)} with the {@link Collection} containing only the specified serverId.
   * </p>
   *
   * @param serverId The target server.
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate on(String serverId);

  /**
   * Perform the update on all servers which have their serverId in the supplied {@link Collection server ids}.
   *
   * @param serverIds The target servers.
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate on(Collection<String> serverIds);

  /**
   * Perform the update on all servers within the group with the specified name.
   * <p>
   * Calling this method has same effect of calling {@link #onGroups(Collection)} with the {@link Collection} containing only the specified group name.
   * </p>
   *
   * @param groupName The target group.
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate onGroup(String groupName);

  /**
   * Perform the update on all servers within the groups with the specified names.
   *
   * @param groupNames The target groups.
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate onGroups(Collection<String> groupNames);
  
  /**
   * Timeout of the activation.
   *
   * @param seconds how many seconds should pass until the activation is timed out
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate withTimeout(int seconds);  
  
  /**
   * Enables the offline mode for the update.
   *
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate enableOffline();
  
  /**
   * Enables the rolling mode for the update.
   *
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate enableRolling();
  
  /**
   * Disables executing desired version's update / activation scripts.
   *
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate disableScriptExecution();
  
  /**
   * Enables automatic activation strategy detection. The update mode is set to the
   * activation mode recommended by the LiveRebel server.
   *
   * @param ignoreWarnings whether warnings about the recommended strategy are ignored
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate enableAutoStrategy(boolean ignoreWarnings);
  
  /**
   * Explicitly define a new script execution description file.
   *
   * @param scriptDescriptionFile Custom script description file.
   * @return <code>this</code> object to allow chaining of methods.
   */
  public ConfigurableUpdate setScriptExecutionDescription(File scriptDescriptionFile);
}
