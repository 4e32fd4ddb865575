/*
 * Defines the client for a command center server: lookups, archive upload, version diffs, deploy,
 * undeploy and update, paused updates, edit and ninja modes, groups, licensing, traces and
 * database setup. Long-running operations yield a Long ID. That ID comes either straight from a
 * deploy or undeploy overload, or from execute() on the builder that deploy(appName, version) or
 * undeploy(appName) returns. Database setup runs in order: uploadDatabaseDriver gives a driver ID,
 * a configuration is created from it, updateDatabaseConfiguration and updateDatabaseSchema return
 * editors, and schema IDs then fill the schemaIds lists of deploy and undeploy. As a Closeable,
 * the client should be closed after use.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.deploy.ConfigurableUndeploy;
import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.UpdateInfo;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Command Center REST API
 * <p>
 * A command center client that connects to a command center server and is used to perform common operations.
 * </p>
 */
public interface CommandCenter extends Closeable {

  /**
   * Returns the group API whose create, move and delete methods return void, unlike the
   * boolean-returning createGroup, addServersToGroup, removeServersFromGroup, addGroupChild,
   * removeGroupChild and deleteGroup declared below. It also offers getGroup and
   * getGroupAncestorsIds, which have no counterpart here, while getAllGroups, getGroups and
   * expandGroup appear on both with the same signatures. A caller that needs a success flag for a
   * change should use the methods on this interface, and one that needs a single group or its
   * ancestor IDs must go through the returned object.
   */
  ServerGroupOperations serverGroupOperations();

  /**
   * Returns the managed configuration API; no member declared on this interface itself reads or
   * writes managed configuration properties, so property access goes through this object.
   */
  ManagedConfOperations manageConfiguration();

  /**
   * Returns the failover API. Failover work can also be done through registerAsFailover,
   * syncWithFailover, checkPrimaryAlive and getLastFailoverSyncTime declared directly on this
   * interface. registerAsFailover takes the primary URL, a sync interval in minutes and a user,
   * and countSeats is documented to throw IllegalStateException when called on a failover command
   * center.
   */
  FailoverOperations failoverOperations();
  /**
   * Returns server status (connected or not), use this method to test connection.
   *
   * @return true if command center server is alive (connected)
   */
  boolean isAlive();

  /**
   * Retrieves all servers
   */
  Set<ServerInfo> getServers();
  
  /**
   * Retrieves data about a server with a given ID.
   */
  ServerInfo getServer(String id);

  /**
   * Renames an existing server.
   *
   * @param serverId id of the server
   * @param newName new name of the server
   * @return renamed server
   */
  ServerInfo renameServer(Long serverId, String newName);

  /**
   * Removes a server. Sometimes server can be disconnected but still exist at command center server.
   * Use this method to remove such server and supply it with chance to reconnect back.
   *
   * @param serverId id of the server to remove
   */
  void removeServer(Long serverId);

  /**
   * Restarts a server and returns current connection status of the server. Note: false may be because command center
   * can't execute command immediately and should wait before JR agent restarts.
   *
   * @param serverId id of the server to restart
   * @return true if the JR agent was connected
   */
  boolean restartServer(Long serverId);

  /**
   * Reloads specified servers with the given timeout. Note: like Unix signal - if one of servers has no hotpatching,
   * everything fail because command center client is trying to reload every listed server else.
   *
   * @param serverIds   ids of servers to be reloaded
   * @param timeout     timeout in milliseconds between reloads
   * @param comment     reload comment
   */
  void reloadServers(Collection<Long> serverIds, int timeout, String comment);

  /**
   * Enables/Disables hotpatching on server.
   *
   * @param serverId ID of the server.
   * @param enabled  hotpatching enabled or disabled.
   * @return true if setting was successful
   */
  public boolean setHotpatchingEnabled(String serverId, boolean enabled);

  /**
   * Get all applications.
   */
  Map<String, ApplicationInfo> getApplications();

  /**
   * Gets application data.
   *
   * @param appName application's name
   * @return application info object
   */
  ApplicationInfo getApplication(String appName);

  /**
   * Uploads a new application from file (war/ear/zip). If configuration files (rebel.xmls) are supplied, they are used
   * as main configuration for deployment. If no files supplied, default updates folders are parsed to create standart
   * configuration for deploy. Individual file checksums are used to minimize amount of data sent to server.
   *
   * @param warOrEar application archive to send for processing
   * @return upload information
   */
  UploadInfo upload(File warOrEar) throws DuplicationException;

  /**
   * Uploads new application version from file (war/ear/zip).
   *
   * @param appName  app's name
   * @param version  new version's name
   * @param warOrEar application archive
   * @return upload
   * @deprecated use {@link #uploadVersion(java.io.File)}
   */
  @Deprecated
  UploadInfo upload(String appName, String version, File warOrEar) throws DuplicationException;


  /**
   * Uploads new application version from file (war/ear/zip). If configuration files (rebel.xmls) are supplied, they are used
   * as main configuration for deployment. If no files supplied, updates folders are parsed to create standard
   * configuration for deploy. Individual file checksums are used to minimize amount of data sent to server.
   *
   * @param warOrZip application archive to send for processing
   * @return upload
   */
  Upload uploadVersion(File warOrZip);
  
  /**
   * Diffs application versions.
   *
   * @param appName  app's name
   * @param version1 first version to compare with
   * @param version2 second version to compare to
   * @param diffList true - return actual difference strings in DiffResult object
   * @return comparison result
   */
  DiffResult compare(String appName, String version1, String version2, boolean diffList);

  /**
   * Starts new update operation on application. To execute immediately use
   * {@link com.talnolio.liverebel.api.update.PreparedUpdate#execute()} method.
   *
   * @param appName application that is being updated
   * @param version version from where update contents are taken
   * @return prepared update object that can be immediately executed or further configured
   */
  ConfigurableUpdate update(String appName, String version);

  /**
   * Gets the paused update if in the middle of the paused update.
   *
   * @param updateId
   * @return paused update if such exists or null
   */
  PausedUpdate getPausedUpdate(Long updateId);

  /**
   * Register as failover command center to the primary command center.
   *
   * @param commandCenterUrl primary command center url
   * @param user             user that can access primary command center
   */
  boolean registerAsFailover(String commandCenterUrl, int syncIntervalMinutes, String user);

  /**
   * Sync this failover command center with primary.
   */
  void syncWithFailover();

  /**
   * Check if primary command center is alive.
   *
   * @return true if alive
   */
  boolean checkPrimaryAlive();

  /**
   *
   * @return true if it controller produces debug logs
   */
  boolean getVerbose();

  // DEPLOY METHODS

  /**
   * Prepare a deployment operation for specified application. To execute immediately use
   * {@link PreparedDeploy#execute()} method.
   *
   * @param appName      application that is being deployed
   * @param version      version from where deployment contents are taken
   * @return prepared deployment object that can be immediately executed or further configured
   */
  ConfigurableDeploy deploy(String appName, String version);

  /**
   * Deploys application version to specified context on defined servers.
   *
   * @param appName      application that is being redeployed
   * @param version      version from where deployment contents are taken
   * @param contextPath  context to push to selected servers
   * @param serverIds    servers to receive deployment
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, Collection<String> serverIds);

  /**
   * Deploys application version to specified context on defined servers.
   *
   * @param appName           application that is being redeployed
   * @param version           version from where deployment contents are taken
   * @param contextPath       context to push to selected servers
   * @param serverIds         servers to receive deployment
   * @param virtualHostName   the VH Name where the war should be deployed
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, Collection<String> serverIds, String virtualHostName, List<Long> schemaIds);

  /**
   * Deploys application version to fileServer.
   *
   * @param appName      application that is being redeployed
   * @param version      version from where deployment contents are taken
   * @param fileServerDeploymentPath   deployment path at fileserver, e.g. /opt/tomcat/root
   * @return ID of deployment that can be later used to see the logs
   */
  Long deployToFileServers(String appName, String version, String fileServerDeploymentPath);
  
  /**
   * Deploys application version to specified context on defined servers.
   *
   * @param appName      application that is being redeployed
   * @param version      version from where deployment contents are taken
   * @param contextPath  context to push to selected servers
   * @param serverIds    servers to receive deployment
   * @param groupNames   server groups to receive deployment
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, Collection<String> serverIds, Collection<String> groupNames);

  /**
   * Deploys application version to specified context on defined servers.
   *
   * @param appName           application that is being redeployed
   * @param version           version from where deployment contents are taken
   * @param contextPath       context to push to selected servers
   * @param serverIds         servers to receive deployment
   * @param groupNames        server groups to receive deployment
   * @param virtualHostName   the VH Name where the war should be deployed
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, Collection<String> serverIds,
              Collection<String> groupNames, String virtualHostName);

  /**
   * Deploys application version to specified context on defined servers.
   *
   * @param appName           application that is being redeployed
   * @param version           version from where deployment contents are taken
   * @param contextPath       context to push to selected servers
   * @param serverIds         servers to receive deployment
   * @param groupNames        server groups to receive deployment
   * @param virtualHostName   the VH Name where the war should be deployed
   * @param skipSingleRootDirectory If true and the application has single root directory, then it is omitted
   * @param scriptExecutionDescription if not null then started a new database
   *       script execution using the passed configuration.
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, Collection<String> serverIds,
              Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
              File scriptExecutionDescription);

  /**
   * Deploys application version to specified context on defined servers.
   *
   * @param appName           application that is being redeployed
   * @param version           version from where deployment contents are taken
   * @param contextPath       context to push to selected servers
   * @param serverIds         servers to receive deployment
   * @param groupNames        server groups to receive deployment
   * @param virtualHostName   the VH Name where the war should be deployed
   * @param skipSingleRootDirectory If true and the application has single root directory, then it is omitted
   * @param scriptExecutionDescription if not null then started a new database
   *        script execution using the passed configuration.
   * @param scriptEntriesArchive if not null then return the archive containing
   *        the database scripts
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, Collection<String> serverIds,
          Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
          File scriptExecutionDescription, File scriptEntriesArchive);
  
  /**
   * Deploys application version to the fileServer and sets up its usage for the target server.
   *
   * @param appName                 application that is being redeployed
   * @param version                 version from where deployment contents are taken
   * @param contextPath             context to push to selected servers
   * @param proxyTargetServerId     The ID of the target to which the configured fileserver should send the files
   * @param serverIds         servers to receive deployment
   * @param groupNames        server groups to receive deployment
   * @param virtualHostName   the VH Name where the war should be deployed
   * @param skipSingleRootDirectory If true and the application has single root directory, then it is omitted
   * @param scriptExecutionDescription if not null then started a new database
   *        script execution using the passed configuration.
   * @param scriptEntriesArchive if not null then return the archive containing
   *        the database scripts
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, String proxyTargetServerId, Collection<String> serverIds,
          Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
          File scriptExecutionDescription, File scriptEntriesArchive);

  /**
   * Deploys application version to the fileServer and sets up its usage for the target server.
   *
   * @param appName                 application that is being redeployed
   * @param version                 version from where deployment contents are taken
   * @param contextPath             context to push to selected servers
   * @param proxyTargetServerId     The ID of the target to which the configured fileserver should send the files
   * @param serverIds         servers to receive deployment
   * @param groupNames        server groups to receive deployment
   * @param virtualHostName   the VH Name where the war should be deployed
   * @param skipSingleRootDirectory If true and the application has single root directory, then it is omitted
   * @param scriptExecutionDescription if not null then started a new database
   *        script execution using the passed configuration.
   * @param scriptEntriesArchive if not null then return the archive containing
   *        the database scripts
   * @param fileServerDeploymentPath deployment path at fileserver, e.g. /opt/tomcat/root
   * @return ID of deployment that can be later used to see the logs
   */
  Long deploy(String appName, String version, String contextPath, String proxyTargetServerId, Collection<String> serverIds,
          Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
          File scriptExecutionDescription, File scriptEntriesArchive, String fileServerDeploymentPath, List<Long> schemaIds);

  /**
   * Deletes application and all versions and all deployments of all versions.
   *
   * @param appName application to remove
   */
  void remove(String appName);

  /**
   * Deletes application version and all it's deployments.
   *
   * @param appName application to remove
   * @param version version to remove
   */
  void removeVersion(String appName, String version);

  /**
   * Prepare an undeploy operation for specified application. To execute immediately use
   * {@link PreparedUndeploy#execute()} method.
   *
   * @param appName      application that is being undeployed
   * @return prepared undeploy object that can be immediately executed or further configured
   */
  ConfigurableUndeploy undeploy(String appName);

  /**
   * Disables application on selected servers at given context.
   *
   * @param appName   application that is being undeployed
   * @param serverIds servers that receive undeployment
   * @return ID of undeploy log that can be later seen
   */
  Long undeploy(String appName, Collection<String> serverIds);

  /**
   * Disables application on selected servers at given context.
   *
   * @param appName    application that is being undeployed
   * @param serverIds  servers that receive undeployment
   * @param groupNames server groups that receive undeployment
   * @return ID of undeploy log that can be later seen
   */
  Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames);

  /**
   * Disables application on selected servers at given context.
   *
   * @param appName   application that is being undeployed
   * @param serverIds servers that receive undeployment
   * @param virtualHostName the VH Name where the war is deployed 
   * @return ID of undeploy log that can be later seen
   */
  Long undeploy(String appName, Collection<String> serverIds, String virtualHostName, List<Long> schemaIds);

  /**
   * Disables application on selected servers at given context.
   *
   * @param appName                   application that is being undeployed
   * @param serverIds                 servers that receive undeployment
   * @param groupNames                server groups that receive undeployment
   * @param disabledScriptExecution   if true the undeploy shouldn't run database scripts
   * @param scriptExecutionDescription if not null then started a new database
   *        script execution using the passed configuration.
   * @return ID of undeploy log that can be later seen
   */
  Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames, boolean disabledScriptExecution, File scriptExecutionDescription);

  /**
   * Disables application on selected servers at given context.
   *
   * @param appName                   application that is being undeployed
   * @param serverIds                 servers that receive undeployment
   * @param groupNames                server groups that receive undeployment
   * @param disabledScriptExecution   if true the undeploy shouldn't run database scripts
   * @param scriptExecutionDescription if not null then started a new database
   *        script execution using the passed configuration.
   * @param scriptEntriesArchive if not null then return the archive containing
   *        the database scripts
   * @return ID of undeploy log that can be later seen
   */
  Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames, boolean disabledScriptExecution, File scriptExecutionDescription, File scriptEntriesArchive);

  /**
   * Disables application on selected servers at given context.
   *
   * @param appName                   application that is being undeployed
   * @param serverIds                 servers that receive undeployment
   * @param groupNames                server groups that receive undeployment
   * @param disabledScriptExecution   if true the undeploy shouldn't run database scripts
   * @param scriptExecutionDescription if not null then started a new database
   *        script execution using the passed configuration.
   * @param scriptEntriesArchive if not null then return the archive containing
   *        the database scripts
   * @param virtualHostName the VH Name where the war is deployed 
   * @return ID of undeploy log that can be later seen
   */
  Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames,
                boolean disabledScriptExecution, File scriptExecutionDescription, File scriptEntriesArchive,
                String virtualHostName, List<Long> schemaIds);
  // DEPLOY METHODS END

  /**
   * Returns last failover command center sync time.
   *
   * @return last failover sync time
   */
  Date getLastFailoverSyncTime();

  /**
   * Resume paused update of application.
   *
   * @param updateId
   * @return state of the update after it was resumed
   */
  UpdateInfo resumeUpdate(Long updateId);

  /**
   * Cancel paused update.
   *
   * @param updateId
   * @return state of the canceled update, null if there is no such update
   */
  UpdateInfo cancelUpdate(Long updateId);

  /**
   * Lists the IDs of updates that are currently paused. Each ID is the Long that getPausedUpdate,
   * resumeUpdate and cancelUpdate accept, so the usual flow is to read this list, inspect an entry
   * with getPausedUpdate, then either resume or cancel it. A null from getPausedUpdate means no
   * paused update exists for that ID.
   */
  List<Long> getRunningPausedUpdateIds();

  /**
   * Putting application in edit mode.
   * Throws error if application version is already active in edit or ninja mode for another user
   *
   * @param appName Name of application
   * @param version Version of application
   * @return Application information
   */
  ApplicationInfo startEditMode(String appName, String version);

  /**
   * Disable edit mode. If application version was active for current user, do a reload on server and online classpath update.
   * Undo classpath update as a result of this method is impossible.
   *
   * Example of usage:
   * ApplicationInfo info = commandCenter.startEditMode(appName, version);
   * // ... Modify application files ...
   * commandCenter.finishEditMode(appName, version, "Some edits");
   *
   * @param appName Name of application
   * @param version Version of application
   * @param comment Comment for reload and classpath update operation
   * @throws IllegalArgumentException when the application version has not been found
   * @throws ConcurrentModificationException when the application version is in edit/ninja mode for another user
   */
  ApplicationInfo finishEditMode(String appName, String version, String comment);

  /**
   * Activate Ninja updates.
   *
   * @param appName Name of application
   * @param version Version of application
   * @return Application information object
   * @throws IllegalArgumentException when the application version has not been found
   * @throws ConcurrentModificationException if ninja mode is active for another user
   */
  ApplicationInfo enableNinjaMode(String appName, String version);

  /**
   * Disable Ninja mode.
   * If application version was active for current user, do a reload on server and online classpath update.
   * Undo classpath update as a result of this method is impossible.
   *
   * Example of usage:
   * ApplicationInfo info = commandCenter.enableNinjaMode(appName, version);
   * // ... Modify application files ...
   * commandCenter.finishNinjaUpdate(appName, version, "Some edits");
   *
   * @param appName Name of application
   * @param version Version of application
   * @param comment Comment for reload and classpath update operation
   * @throws IllegalArgumentException when the application version has not been found
   * @throws ConcurrentModificationException if edit or ninja mode is active for another user
   */
  ApplicationInfo finishNinjaUpdate(String appName, String version, String comment);

  // LICENSING

  /**
   * Touch commandCenter license to fetch license seat occupation from actual
   * license currently in.
   *
   * @throws IllegalStateException when failover command center
   */
  int countSeats();

  /**
   * Uploads command center license.
   *
   * @return true if is not overwritten
   */
  boolean uploadLicense(File licenseFile);

  /**
   * Deletes all currently present license objects.
   */
  int deleteAllLicenses();

  /**
   * Create server group
   * @return true if operation succeeded, false otherwise (group already exists)
   */
  boolean createGroup(String groupName, String description, Collection<String> serverIds);

  /**
   * Add servers to group
   * @return true if servers were added to group, false otherwise (all servers were already in group)
   */
  boolean addServersToGroup(String groupName, Collection<String> serverIds);

  /**
   * Remove servers from group
   * @return true if some servers were removed from group, false otherwise (no changes)
   */
  boolean removeServersFromGroup(String groupName, Collection<String> serverIds);

  /**
   * Move group to parent
   * @return true if operation succeeded, false otherwise (no change)
   */
  boolean addGroupChild(String parentGroupName, String childGroupName);

  /**
   * Remove group from parent
   * @return true if operation succeeded, false otherwise (no change)
   */
  boolean removeGroupChild(String parentGroupName, String childGroupName);

  /**
   * Returns all the groups. Groups can be nested (subgroups). For example
   * <p/>
   * <pre>
   * ServerGroup regionsGroup = new ServerGroup("regonsGroup",
   *     new ServerGroup("regionAGroup",
   *         new ServerGroup("subRegionAGroup", server1);
   *     new ServerGroup("regionBGroup", new ServerGroup("europe", server1, server3), server4));
   * </pre>
   *
   * To get all the servers from subRegionAGroup use {@link ServerGroupOperations#expandGroup(String)}
   */
  List<ServerGroup> getAllGroups();

  /**
   * Get the server group with the given name. If the group has subgroups then
   * these groups (and their servers) are also included recursively in the
   * implementation specific way.
   */
  List<ServerGroup> getGroups(String groupName);

  /**
   * Expands the server group with the given name. Expanding necessary in order to get all the
   * servers. If the group has subgroups then the servers of the subgroups are also returned
   *
   * @param groupName name of group (and all children groups) for expansion
   */
  List<ServerInfo> expandGroup(String groupName);

  /**
   * Deletes given group
   *
   * @param groupName name of group to delete
   * @return true if operation succeeded, false otherwise (no changes)
   */
  boolean deleteGroup(String groupName);

  /**
   * Returns command center update data.
   */
  CommandCenterUpdate getCommandCenterUpdate();

  /**
   * Commands agent to update itself.
   */
  AgentUpdate updateAgent();

  /**
   * Uploads trace from server to Command Center server.
   */
  boolean uploadTrace(File trace, String serverId, String logPath);

  /**
   * Gets trace from server by server ID and log path.
   *
   * @param serverId server ID
   * @param logPath  log path
   */
  String getTrace(String serverId, String logPath);

  /**
   * Gets log lines from command center.
   *
   * @param length length
   * @return all actions happened after this log file length
   */
  Collection<String> getLogLines(Long length);

  /**
   * Uploads trace from server to Command Center server.
   *
   * @deprecated
   */
  @Deprecated
  boolean uploadMetadata(File metadata, String serverId, String logPath);


  /**
   * Gets trace from server by server ID and log path.
   *
   * @param serverId server ID
   * @param logPath  log path
   * @deprecated
   */
  @Deprecated
  String getMetadata(String serverId, String logPath);

  /**
   * Gets the version of the application
   *
   * @return the version as a string
   */
  String getVersion();

  /**
   * Returns the installer executions.
   */
  Collection<InstallerExecution> getInstallerExecutions();

  /**
   * Add database configuration to command center.
   *
   * @param driverId
   * @param jdbcUrl
   * @param execServer
   * @deprecated see {@link CommandCenter#updateDatabaseConfiguration(java.lang.Long)} and
   *      createStandaloneDatabaseConf, createProxyPromptDatabaseConf,
   *      createProxyDatabaseConf methods
   */
  @Deprecated
  public void addDatabaseConf(String confName, Long driverId, String jdbcUrl, String execServer);

  /**
   * Returns the ID of a new agent in proxy mode
   * @deprecated see {@link CommandCenter#createDatabaseProxyServer(java.lang.Long)}
   */
  @Deprecated
  String createDatabaseProxy(DatabaseServerExecutionMode mode, String targetServerId);

  /**
   * Uploads a JDBC driver file to the controller and returns the id of the driver
   */
  Long uploadDatabaseDriver(File driverFile);

  /**
   * @deprecated see {@link CommandCenter#getDatabaseServerSchemaId(java.lang.String, java.lang.String)}
   */
  @Deprecated
  Long getDatabaseServerSchemaId(String confName);

  /**
   * Looks up a schema ID by configuration name and schema name, replacing the deprecated overload
   * that takes no schema name. The returned ID is the kind accepted by updateDatabaseSchema and by
   * the schemaIds lists of deploy and undeploy, and it is also a key of the map from
   * getAllDatabaseSchemas.
   */
  Long getDatabaseServerSchemaId(String confName, String schemaName);

  Long getDatabaseServerSchemaId(Long serverId, String schemaName);

  Long getDatabaseServerSchemaIdByServerName(String serverName, String schemaName);

  DeploymentOperations deploymentOperations();

  /**
   * Creates a new empty database configuration
   * @param name
   * @param driverId the ID of the driver
   * @return the ID of the new configuration
   */
  Long createStandaloneDatabaseConf(String name, Long driverId);

  /**
   * Creates a database configuration for the given driver without naming an execution server,
   * unlike createProxyDatabaseConf, and returns its ID. The driver ID comes from
   * uploadDatabaseDriver. The returned ID can be passed to updateDatabaseConfiguration to set
   * further properties and to createDatabaseProxyServer(Long) to create an agent for it.
   */
  Long createProxyPromptDatabaseConf(String name, Long databaseDriverId);

  /**
   * Same as createProxyPromptDatabaseConf but also takes the ID of a server for the configuration,
   * and returns the new configuration ID. The deprecated addDatabaseConf also took an execution
   * server and its javadoc points here; DatabaseConfiguration.setExecutionServer followed by
   * update() can change that server later.
   */
  Long createProxyDatabaseConf(String name, Long databaseDriverId, String serverId);

  /**
   * Returns an editor object so the database configuration properties can be set
   */
  DatabaseConfiguration updateDatabaseConfiguration(Long databaseConfigurationId);

  /**
   * Creates a new empty schema configuration in a previously created database
   * configuration
   */
  Long createDatabaseSchema(String name, String jdbcUrl, String targetServerId);

  /**
   * Returns an editor object so schema properties can be set
   */
  SchemaConfiguration updateDatabaseSchema(Long databaseSchemaId);

  /**
   * Creates a new database agent and returns its serverId
   */
  Long createDatabaseProxyServer();

  /**
   * Creates a new database agent and returns its serverId
   */
  Long createDatabaseProxyServer(Long databaseConfigurationId);

  /**
   *
   * @return the database schemas by their IDs
   */
  Map<Long, SchemaInfo> getAllDatabaseSchemas();
  
  /**
   * in HA case each controller is updating permission database independently,
   * therefore there are cases when specific application data needs to resync
   * into database. This method is exactly for that.
   * @param serverIds
   */
  void resyncApplicationsData(Collection<Long> serverIds);

}
