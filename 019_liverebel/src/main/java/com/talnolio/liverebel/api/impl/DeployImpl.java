/*
 * Collects the settings for one deployment of an application version and sends them to the server
 * as a single request. Most fluent setters hand their value to inherited helpers that store it in
 * fields of the parent operation. Context path, virtual host and file-server path are kept in this
 * class's own fields. Nothing is sent until execute(), which reads the inherited and local state
 * together, posts it and returns the id from the reply. A caller therefore configures targets and
 * options first and calls execute() last.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.impl.update.AppOperation;
import org.json.simple.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class DeployImpl extends AppOperation implements ConfigurableDeploy {

  /**
   * These three values are stored only here and are read only by execute(); each stays null until
   * its setter is called, and ctxPath is sent under the key "path".
   */
  private String ctxPath;
  private String virtualHostName;
  private String fileServerDeploymentPath;

  public DeployImpl(final RestConnection con, final JsonParser parser, final String applicationId,
      final String versionId) {
    super(con, parser, applicationId, versionId);
  }

  @Override
  public ConfigurableDeploy on(final String serverId) {
    _on(serverId);
    return this;
  }

  @Override
  public ConfigurableDeploy on(final Collection<String> serverIds) {
    _on(serverIds);
    return this;
  }

  @Override
  public ConfigurableDeploy onGroup(final String groupName) {
    _onGroup(groupName);
    return this;
  }

  @Override
  public ConfigurableDeploy onGroups(final Collection<String> groupNames) {
    _onGroups(groupNames);
    return this;
  }

  @Override
  public ConfigurableDeploy disableScriptExecution() {
    _disableScriptExecution();
    return this;
  }

  @Override
  public ConfigurableDeploy disableScriptExecution(final boolean disable) {
    _disableScriptExecution(disable);
    return this;
  }

  @Override
  public ConfigurableDeploy setScriptExecutionDescription(final File scriptDescription) {
    _setScriptExecutionDescription(scriptDescription);
    return this;
  }

  @Override
  public ConfigurableDeploy setScriptEntriesArchive(final File scriptEntriesArchive) {
    _setScriptEntriesArchive(scriptEntriesArchive);
    return this;
  }

  @Override
  public ConfigurableDeploy setProxyTargetServerId(final String id) {
    _setProxyTargetServerId(id);
    return this;
  }

  @Override
  public ConfigurableDeploy setSchemaIds(final Collection<Long> schemaIds) {
    _setSchemaIds(schemaIds);
    return this;
  }

  @Override
  public ConfigurableDeploy setContextPath(final String ctxPath) {
    this.ctxPath = ctxPath;
    return this;
  }

  @Override
  public ConfigurableDeploy setVirtualHostName(final String virtualHostName) {
    this.virtualHostName = virtualHostName;
    return this;
  }

  @Override
  public ConfigurableDeploy setFileServerDeploymentPath(final String path) {
    this.fileServerDeploymentPath = path;
    return this;
  }

  @Override
  public ConfigurableDeploy setSkipSingleRootDirectory(final boolean skipSingleRootDirectory) {
    _setSkipSingleRootDirectory(skipSingleRootDirectory);
    return this;
  }

  @Override
  public Long execute() {
    // Targets, virtual host, path and the skip flag are always added under their keys, on top of
    // the application and version ids that seed the map.
    Map<String, Object> params = new ParamsMap(applicationId, versionId).put("serverIds", serverIds)
        .put("groupNames", groupNames).put("virtualHostName", virtualHostName).put("path", ctxPath)
        .put("skipSingleRootDir", skipSingleRootDir);
    // The optional values below are added only when they have been set, so an unset value sends no
    // key at all.
    if (fileServerDeploymentPath != null)
      params.put("filePath", fileServerDeploymentPath);
    if (proxyTargetServerId != null)
      params.put("proxyTargetServerId", proxyTargetServerId);
    if (schemaIds != null)
      params.put("schemaIds", schemaIds);
    // Disabling scripts takes precedence over any script files. The archive is sent only together
    // with a description file: with an archive but no description, neither file is posted.
    if (!executeScripts) {
      params.put("disableScripts", true);
    } else {
      if (scriptDescriptionFile != null) {
        params.put("scriptsDescriptionFile", scriptDescriptionFile);
        if (scriptEntriesArchive != null) {
          params.put("scriptEntriesArchive", scriptEntriesArchive);
        }
      }
    }
    // post() throws for any status other than 200, so the reply is parsed only after a successful
    // request.
    String response = con.post("Deploy/deploy", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // Returns null if the reply has no "id"; a non-integer id fails this cast.
    return (Long) jsonObject.get("id");
  }

  @Override
  public String toString() {
    return String.format("DeployImpl [applicationId=%s, versionId=%s, serverIds=%s]", applicationId, versionId, serverIds);
  }

}
