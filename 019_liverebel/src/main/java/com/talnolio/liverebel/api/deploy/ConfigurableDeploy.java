package com.talnolio.liverebel.api.deploy;

import java.io.File;
import java.util.Collection;

/**
 * Deployment object that has some more options configurable before deployment execution.
 *
 *
 * @see PreparedDeploy
 */
public interface ConfigurableDeploy extends PreparedDeploy {

  /**
   * Set up servers to deploy to. Each servers will call method with different parameters until all servers have
   * received deployment data.
   */
  public ConfigurableDeploy on(String serverName);

  /**
   * Same as {@link #on(String)} but for multiple servers.
   */
  public ConfigurableDeploy on(Collection<String> serverNames);

  /**
   * Configures groups of servers to deploy to.
   */
  public ConfigurableDeploy onGroup(String group);

  /**
   * Same as {@link #onGroup(String)} but for multiple groups of servers.
   */
  public ConfigurableDeploy onGroups(Collection<String> groupNames);

  /**
   * Disables script execution during the deploy but the deploy dialog asks
   * permission for it, the default value is true, so if the dialog was
   * prompted this step is unnecessary. Notice that during the deploy dialog
   * script execution and script logs is enabled by default and disabled for
   * this method.
   *
   * @return this object with script execution disabled
   */
  public ConfigurableDeploy disableScriptExecution();

  /**
   * Disables script execution during the deploy but the deploy dialog asks
   * permission for it, the default value is true, so if the dialog was
   * prompted this step is unnecessary. Notice that during the deploy dialog
   * script execution and script logs is enabled by default.
   *
   * @param disabled if disabled execution of database script, otherwise if
   *        enabled.
   * @return this object with script execution disabled
   */
  public ConfigurableDeploy disableScriptExecution(boolean disabled);

  /**
   * @param scriptExecutionDescription the definition of the db execution
   */
  public ConfigurableDeploy setScriptExecutionDescription(File scriptExecutionDescription);

  /**
   * @param scriptEntriesArchive an archive containing the database script files
   */
  public ConfigurableDeploy setScriptEntriesArchive(File scriptEntriesArchive);

  /**
   * @param proxyTargetServerId id of the server whose database calls should be proxied to the configured fileserver
   *                             e.g. "servername", making the fileserver proxy mode
   */
  public ConfigurableDeploy setProxyTargetServerId(String proxyTargetServerId);

  /**
   * @param schemaIds ids of databaseSchemas to bind to the application deploy. proxy a.k.a prompt mode
   *                  is enabled if schemaId.getServerId() is empty.
   */
  public ConfigurableDeploy setSchemaIds(Collection<Long> schemaIds);


  /**
   * Configures context path where application should be deployed at. Evident from the name context path should be
   * global to whole application and each deploy should use same or it may not be possible to deploy to some application
   * servers.
   *
   * @param contextPath context path to be applied on application version
   */
  public ConfigurableDeploy setContextPath(String contextPath);

  /**
   * Configures virtualhost name at which to deploy the application.
   *
   * @param virtualHostName at which to deploy the application
   */
  public ConfigurableDeploy setVirtualHostName(String virtualHostName);

  /**
   * Configures deployment path at server, e.g. /opt/tomcat/root
   *
   * @param fileServerDeploymentPath to configure deployment path at server
   */
  public ConfigurableDeploy setFileServerDeploymentPath(String fileServerDeploymentPath);

  /**
   * Configures whether a single root directory of the application is skipped on deployment.
   *
   * @param skipSingleRootDirectory if true and the application has single root directory, then it is omitted
   */
  public ConfigurableDeploy setSkipSingleRootDirectory(boolean skipSingleRootDirectory);

}
