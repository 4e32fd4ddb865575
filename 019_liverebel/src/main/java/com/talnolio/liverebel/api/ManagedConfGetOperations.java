package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;
import com.talnolio.liverebel.util.managedconf.api.PropertyVO;

/**
 * This interface provides get access to resolve managed conf properties
 */
public interface ManagedConfGetOperations {

  /**
   * Get managed conf property values set to global scope
   * @param regex regular expression matching property names
   * @param configurationContext either DEPLOY or RUNTIME
   * @return property encoded by JSON. Fields: propertyName, propertyValue
   */
  public PropertyVO getPropertyForGlobal(String regex, ConfigurationContexts configurationContext);

  /**
   * Get managed conf property values set to specified group scope
   * @param regex regular expression matching property names
   * @param serverGroupId
   * @param configurationContext either DEPLOY or RUNTIME
   * @return property encoded by JSON. Fields: propertyName, propertyValue
   */
  public PropertyVO getPropertyForServerGroup(String regex, Long serverGroupId, ConfigurationContexts configurationContext);

  /**
   * Get managed conf property values set to specified group scope
   * @param regex regular expression matching property names
   * @param serverGroupName
   * @param configurationContext either DEPLOY or RUNTIME
   * @return property encoded by JSON. Fields: propertyName, propertyValue
   */
  public PropertyVO getPropertyForServerGroup(String regex, String serverGroupName, ConfigurationContexts configurationContext);

  /**
   * Get managed conf property values set to ungrouped servers scope
   * @param regex regular expression matching property names
   * @param configurationContext either DEPLOY or RUNTIME
   * @return property encoded by JSON. Fields: propertyName, propertyValue
   */
  public PropertyVO getPropertyForUngroupedServers(String regex, ConfigurationContexts configurationContext);

  /**
   * Get managed conf property values set to specified server scope
   * @param regex regular expression matching property names
   * @param serverId
   * @param configurationContext either DEPLOY or RUNTIME
   * @return property encoded by JSON. Fields: propertyName, propertyValue
   */
  public PropertyVO getPropertyForServer(String regex, String serverId, ConfigurationContexts configurationContext);

  /**
   * Decrypts property encrypted by
   * ManagedConfSetOperations.encryptProperty(String) method
   */
  public String decryptProperty(String property);

  /**
   *
   * @param withCredentials if you want to include credentials in returned string
   * @return urls segment or fullurl if credentials is included
   */
  public String getGlobalConfRepoUrl(boolean withCredentials);

  /**
   *
   * @param withCredentials if you want to include credentials in returned string
   * @param serverGroupId id of server group
   * @return urls segment or fullurl if credentials is included
   */
  public String getServerGroupConfRepoUrl(boolean withCredentials, Long serverGroupId);

  /**
   *
   * @param withCredentials if you want to include credentials in returned string
   * @return urls segment or fullurl if credentials is included
   */
  public String getUngroupedServersConfRepoUrl(boolean withCredentials);
}
