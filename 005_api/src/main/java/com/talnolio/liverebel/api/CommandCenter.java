package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.impl.ServerGroup;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * API to the {@link com.talnolio.liverebel.CommandCenter}.
 *
 */
public interface CommandCenter {

  /**
   * @return {@code true} if agents believe command center is alive, {@code false} otherwise
   */
  boolean isAlive();
  
  /**
   * @return map of serverIds to {@link ServerInfo}s
   */
  Map<String, ServerInfo> getServers();

  /**
   * @return {@link ServerInfo} by serverId 
   */
  ServerInfo getServer(String serverId);
  
  /**
   * Removes server.
   */
  void removeServer(String serverId);
  
  /**
   * @return map of applicationIds to {@link ApplicationInfo}s
   */
  Map<String, ApplicationInfo> getApplications();

  /**
   * @return {@link ApplicationInfo} by applicationId 
   */
  ApplicationInfo getApplication(String applicationId);
  
  /**
   * Uploads archive and assigns generated applicationId and versionId to it.
   *
   * @return if applicationId and versionId pair associated with the File are already in the archive,
   *         then throws DuplicationException, otherwise returns {@link UploadInfo} corresponding to this application + version
   */
  public UploadInfo upload(File file) throws DuplicationException;

  /**
   * Uploads archive and assigns the given applicationId and versionId to it.
   *
   * @return if applicationId and versionId pair associated with the File are already in the archive,
   *         then throws DuplicationException, otherwise returns {@link UploadInfo} corresponding to this application + version
   */
  public UploadInfo upload(String applicationId, String versionId, File file) throws DuplicationException;

  /**
   * Compares an application version against arbitrary other version it has: file hashes, file attributes,
   * configuration files, etc.
   * @param applicationId application to compare
   * @param actualVersionId user-selected version, "a" in "a/b" comparison
   * @param referenceVersionId user-selected version, "b" in "a/b" comparison
   * @param considerJspFiles if set to false, compilation of JSPs will be skipped, defeating one of the purposes of
   *        this functionality
   */
  DiffResult compare(String applicationId, String actualVersionId, String referenceVersionId, boolean considerJspFiles);
 
  /**
   * @return newly created {@link ConfigurableUpdate} for the given application version.
   */
  ConfigurableUpdate update(String applicationId, String versionId);
  
  /**
   * Returns paused update by its id.
   *
   * @return paused update by its id.
   */
  PausedUpdate getPausedUpdate(Long pausedUpdateId);

  /**
   * Registers {@link com.talnolio.liverebel.CommandCenter} as failover with primary host, port, and pwd.
   *
   * @return {@code true} if registration request is successfully processed, {@code false} otherwise
   */
  boolean registerAsFailover(String primaryHost, int primaryPort, String failoverPwd);

  /**
   * Runs synchronization of {@link com.talnolio.liverebel.CommandCenter} as failover against its primary peer.
   */
  void syncWithFailover();

  /**
   * @return {@code true} if primary is alive according to failover, {@code false} otherwise
   */
  boolean checkPrimaryAlive();
  
  /**
   * @return {@code true} if detailed audit is enabled, {@code false} otherwise
   */
  boolean getVerbose();

  /**
   * Deploys specified version of the application to all specified servers with specified virtualHosts.
   */
  void deploy(String applicationId, String versionId, String targetGroupId, Collection<String> virtualHosts);

  /**
   * Deploys with overridden URLs.
   */
  void deploy(String applicationId, String versionId, String targetGroupId, Collection<String> virtualHosts, Collection<String> urls);

  /**
   * Deploys with overridden context.
   *
   * @param context must begin with "/" and cannot end with "/"
   */
  void deploy(String applicationId, String versionId, String targetGroupId, Collection<String> virtualHosts, Collection<String> urls, String context);

  /**
   * Deploys with optional overwritable configuration.
   *
   * @param localPath must point to a directory of {@code conf} or {@code static} dirs
   *        that are copied to the application directory
   *        after app is {@link ConfiguredApplication configured}
   *        and thus overwrites
   */
  void deploy(String applicationId, String versionId, String targetGroupId, Collection<String> virtualHosts, Collection<String> urls, String context, boolean uploadConf, File localPath);
  
  /**
   * Removes application and all its versions.
   */
  void remove(String applicationId);
  
  /**
   * Removes particular version of the application.
   */
  void removeVersion(String applicationId, String versionId);
  
  /**
   * Undeploys application from specified servers.
   *
   * @param servers if empty, then {@code application} will be undeployed from all servers
   */
  void undeploy(String applicationId, Collection<String> servers);
  
  /**
   * Undeploys application with specified virtualHosts from specified servers.
   *
   * @param servers if empty, then {@code application} will be undeployed from all servers
   */
  void undeploy(String applicationId, Collection<String> servers, Collection<String> virtualHosts);
  
  /**
   * Undeploys application with optional overwritable configuration.
   *
   * @param localPath must point to a directory of {@code conf} or {@code static} dirs
   *        that are copied to the application directory
   *        after app is {@link ConfiguredApplication configured}
   *        and thus overwrites
   */
  void undeploy(String applicationId, Collection<String> servers, Collection<String> virtualHosts, boolean uploadConf, File localPath);

  /**
   * @return time of last {@link com.talnolio.liverebel.CommandCenter} as failover sync with primary
   */
  Date getLastFailoverSyncTime();

  /**
   * Resumes {@link PausedUpdate} by its id.
   *
   * @return if resuming was successfully performed
   */
  boolean resumeUpdate(Long updateId);
  
  /**
   * Cancels {@link PausedUpdate} by its id.
   *
   * @return if cancelling was successfully performed
   */
  boolean cancelUpdate(Long updateId);

  /**
   * @return list of ids of paused updates that were started running with {@link CommandCenter#update} or {@link CommandCenter#resumeUpdate}
   */
  List<Long> getRunningPausedUpdateIds();
  
  /**
   * Puts application in the edit mode.
   *
   * @return updated {@link ApplicationInfo}
   */
  ApplicationInfo startEditMode(String applicationId, String serverId);
  
  /**
   * Finishes edit mode.
   *
   * @return updated {@link ApplicationInfo}
   */
  ApplicationInfo finishEditMode(String applicationId, String serverId, String newVersionId);

  /**
   * Puts application on server in ninja mode.
   */
  ApplicationInfo enableNinjaMode(String applicationId, String serverId);

  /**
   * Finishes ninja mode.
   */
  ApplicationInfo finishNinjaUpdate(String applicationId, String serverId, String newVersionId);
  
  /**
   * @return quantity of the end-developer seats as set in the license.
   *         -1 if license is not found. 0 if seats amount is unlimited.
   */
  int countSeats();

  /**
   * Stores given license.
   * 
   * @param licenseFile
   *            license file to store
   * @return info if the operation succeeded.
   */
  boolean uploadLicense(File licenseFile);

  /**
   * Deletes all licenses from the system (should be only one).
   * 
   * @return number of licenses removed.
   */
  int deleteAllLicenses();

  /**
   * Creates new server group.
   * 
   * @param groupId - ID of the group
   * @param groupName - name of the group
   * @param serverIds - servers that should belong to the created group
   * @return - {@code true} if the group creation was successful, false otherwise.
   */
  boolean createGroup(String groupId, String groupName, Collection<String> serverIds);
  
  /**
   * Adds new servers to an existing server group.
   * 
   * @return - true if the create operation succeeded, false otherwise
   */
  boolean addServersToGroup(String groupId, Collection<String> serverIds);
  
  /**
   * Removes servers from server group
   * @return - true if the delete operation succeeded, false otherwise
   */
  boolean removeServersFromGroup(String groupId, Collection<String> serverIds);
  
  /**
   * Adds a child group to a group
   * 
   * @return true if the create operation succeeded, false otherwise
   */
  boolean addGroupChild(String groupId, String childGroupId);
  
  /**
   * Removes a child group from a group
   * 
   * @return true if the delete operation succeeded, false otherwise
   */
  boolean removeGroupChild(String groupId, String childGroupId);
  
  /**
   * Retrieves a list of {@link ServerGroup}s by the given id.
   */
  List<ServerGroup> getGroups(String groupId);
  
  /**
   * Expands a server group to a list of {@link ServerInfo }s
   */
  List<ServerInfo> expandGroup(String groupId);
  
  /**
   * Deletes a server group
   * 
   * @return true if the delete operation succeeded, false otherwise
   */
  boolean deleteGroup(String groupId);

  /**
   * Takes no arguments and returns a CommandCenterUpdate, unlike updateAgent below, which returns
   * an AgentUpdate.
   */
  CommandCenterUpdate getCommandCenterUpdate();
  
  /**
   * Updates the update agent (*.jar) only on the latest running Command Center UI
   */
  AgentUpdate updateAgent();

  /**
   * Uploads metadata file for an application. If metadata file is already present for the application then it is replaced with the new one. Background tools (i.e. Clover)
   * can then use this metadata to generate reports and the metadata can be displayed with the web application.
   * 
   * @param metadataFile - the file with application metadata
   * @param applicationId - the applicationId for which the metadata is meant for
   * @param contentType - content type describing what the uploaded file is
   * @return true in case of successful upload, false in case of errors
   */
  boolean uploadMetadata(File metadataFile, String applicationId, String contentType);

  /**
   * Tries to get application's metadata value for a given key.
   *
   * @param applicationId - the applicationId for which the metadata is meant for
   * @param field - the name of the JSON element that tells the metadata type (i.e. "clover.json")
   * @return the metadata stored for this application
   */
  String getMetadata(String applicationId, String field);

  /**
   * Returns existing Command Center version
   */
  String getVersion();

}
