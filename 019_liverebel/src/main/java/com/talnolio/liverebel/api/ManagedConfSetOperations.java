package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;

/**
 * This interface provides set access to managed conf properties
 */
public interface ManagedConfSetOperations {

  /**
   * assign a property to global scope
   * @param propertyName
   * @param propertyValue
   * @param context either DEPLOY or RUNTIME
   */
  public void setPropertyForGlobal(String propertyName, String propertyValue, ConfigurationContexts context);

  /**
   * assign a property to server group scope
   * @param propertyName
   * @param propertyValue
   * @param context either DEPLOY or RUNTIME
   * @param serverGroupId
   */
  public void setPropertyForGroup(String propertyName, String propertyValue, ConfigurationContexts context, Long serverGroupId);

  /**
   * assign a property to server group scope
   * @param propertyName
   * @param propertyValue
   * @param context either DEPLOY or RUNTIME
   * @param serverGroupName
   */
  public void setPropertyForGroup(String propertyName, String propertyValue, ConfigurationContexts context, String serverGroupName);

  /**
   * assign a property to ungrouped servers scope
   * @param propertyName
   * @param propertyValue
   * @param context either DEPLOY or RUNTIME
   */
  public void setPropertyForUngrouped(String propertyName, String propertyValue, ConfigurationContexts context);

  /**
   * assign a property to server scope
   * @param propertyName
   * @param propertyValue
   * @param context either DEPLOY or RUNTIME
   * @param serverId
   */
  public void setPropertyForServer(String propertyName, String propertyValue, ConfigurationContexts context, String serverId);

  /**
   * Encrypt property so it can be written to managed conf repo in encrypted form.
   * @param property plain value of property
   * @return encrypted value of property
   */
  public String encryptProperty(String property);

}
