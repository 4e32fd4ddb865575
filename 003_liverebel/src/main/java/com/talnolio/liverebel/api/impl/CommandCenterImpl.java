/*
 * Provides a client for a remote command center's REST interface, built on one shared connection
 * and two JSON parsers. The constructor normalises the base URL, opens the connection and probes a
 * series of endpoints, closing the connection again if the probe fails. Most methods build a
 * parameter map, call get, post or delete on the shared connection, and wrap the parsed JSON in
 * info objects. Server-group, token, security, configuration and deployment helpers are handed the
 * same connection and parser, so close() ends them all.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.AgentTokenOperations;
import com.talnolio.liverebel.api.AgentUpdate;
import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.CommandCenterUpdate;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ConnectException;
import com.talnolio.liverebel.api.DatabaseConfiguration;
import com.talnolio.liverebel.api.DuplicationException;
import com.talnolio.liverebel.api.InstallerExecution;
import com.talnolio.liverebel.api.LdapDomainCreation;
import com.talnolio.liverebel.api.ManagedConfOperations;
import com.talnolio.liverebel.api.ParseException;
import com.talnolio.liverebel.api.SchemaInfo;
import com.talnolio.liverebel.api.SecurityOperations;
import com.talnolio.liverebel.api.ServerGroupOperations;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.Upload;
import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.api.connection.HttpConnectionFactory;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.DeploymentOperationsFactory;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.deployment.update.PausedUpdate;
import com.talnolio.liverebel.api.deployment.update.UpdateContextImpl;
import com.talnolio.liverebel.api.deployment.update.UpdateContextWithUpdateInfoImpl;
import com.talnolio.liverebel.api.deployment.update.UpdateInfo;
import com.talnolio.liverebel.api.deployment.update.UpdateInfoHelper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.talnolio.liverebel.api.utils.StringUtils;
import com.talnolio.liverebel.util.ArchiveConverter;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements both the public and the internal interface, so deployment code handed this object can
 * reach the shared connection and parser through getConnection and getParser.
 */
public class CommandCenterImpl implements CommandCenter, CCInternalOperations {
  /**
   * Single connection reused by every request and every helper object built here, and closed by
   * close().
   */
  private final RestConnection con;
  private final JsonParser parser;
  /**
   * Used only for agent updates and deployment operations; all other responses go through the
   * json-simple based parser.
   */
  private final GsonParser gsonParser;
  private final boolean verbose;

  public CommandCenterImpl(String url, String username, String password, boolean verbose) {
    if(url == null) {
      throw new IllegalArgumentException("URL is required");
    }
    if(username == null) {
      throw new IllegalArgumentException("Username is required");
    }
    // A trailing slash lets relative paths append as a new segment, so a base ending in "/cc"
    // becomes "/cc/" and "servers" resolves under it.
    if(!url.endsWith("/")) {
      url += "/";
    }
    this.verbose = verbose;
    this.con = new RestConnection(url, username, password, verbose);
    this.parser = new JsonParser(verbose);
    this.gsonParser = new GsonParser(verbose);
    // The flag and finally block close the connection when testConnection throws, because the
    // caller never gets an object it could close.
    boolean ok = false;
    try {
      testConnection(verbose);
      ok = true;
    }
    finally {
      if(!ok) {
        close();
      }
    }
  }

  /**
   * Probes three endpoints in turn, moving to the next only on NotFound. NotFound from the last
   * probe, or a ParseException from any probe, becomes a ConnectException; other exceptions
   * propagate unchanged.
   */
  private void testConnection(boolean verbose) {
    try {
      try {
        con.get("about/checkAccess");
      }
      catch(NotFound e) {
        // fall back to help/isup
        try {
          con.get("help/isup");
        }
        catch(NotFound n) {
          // then fall back to about
          con.get("about");
        }
      }
    }
    catch(NotFound e) {
      if(verbose) {
        e.printStackTrace();
      }
      throw new ConnectException(con.serverUrl, "Not a LiveRebel Command Center: " + e.getMessage());
    }
    catch(com.talnolio.liverebel.api.ParseException e) {
      if(verbose) {
        e.printStackTrace();
      }
      throw new ConnectException(con.serverUrl, "Not a LiveRebel Command Center: " + e.getMessage());
    }
  }

  /**
   * Uses the server listing as a liveness probe, and only exceptions of the two caught types turn
   * into false.
   */
  public boolean isAlive() {
    try {
      con.get("servers");
      return true;
    }
    catch(com.talnolio.liverebel.api.Error e) {
      return false;
    }
    catch(com.talnolio.liverebel.api.ConnectException e) {
      return false;
    }
  }

  public Set<ServerInfo> getServers() {
    // The linked set keeps the server order of the response, and entries that ServerInfoImpl
    // considers equal collapse into one.
    Set<ServerInfo> result = new LinkedHashSet<ServerInfo>();
    String response = con.get("servers");
    List<JSONObject> array = parser.parseJSONArray(response);
    for(JSONObject obj : array) {
      ServerInfoImpl info = new ServerInfoImpl(obj);
      result.add(info);
    }
    return result;
  }

  public ServerInfo getServer(String serverIdOrName) {
    ServerInfo result;
    try {
      // The id or name is trimmed and path-encoded before use; NotFound is returned as null rather
      // than thrown.
      String response = con.get("servers/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(serverIdOrName)) + "/info");
      result = new ServerInfoImpl(parser.parseJSONObject(response));
    }
    catch(NotFound e) {
      result = null;
    }
    return result;
  }

  @Override
  public ServerInfo renameServer(Long serverId, String newName) {
    // Trimming first means a name of only whitespace is rejected like an empty one.
    newName = StringUtils.trimToNull(newName);
    if (newName == null) {
      throw new IllegalArgumentException("New name can't be empty");
    }
    Map<String, Object> params = new ParamsMap()
      .put("serverId", serverId)
      .put("alias", newName);
    String response = con.post("Servers/rename", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return new ServerInfoImpl(jsonObject);
  }

  @Override
  public boolean restartServer(Long serverId) {
    return restartServer(serverId, false);
  }

  @Override
  public boolean restartServer(Long serverId, boolean async) {
    try {
      // serverId.toString() throws NullPointerException for a null id. The async flag goes as a
      // parameter, and NotFound yields false instead of an exception.
      String uri = String.format("servers/%s/restart", URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(serverId.toString())));
      con.get(uri, Collections.singletonMap("async", async));
      return true;
    }
    catch (NotFound e) {
      return false;
    }
  }

  @Override
  public void reloadServers(Collection<Long> serverIds, int timeoutSeconds, String updateMode) {
    // The three values are sent as given, without checks on the ids, the timeout or the update
    // mode.
    Map<String, Object> params = new ParamsMap();
    params.put("serverIds", serverIds);
    params.put("timeoutSeconds", timeoutSeconds);
    params.put("updateMode", updateMode);
    con.post("servers/reload", params);
  }

  @Override
  public void removeServer(Long serverId) {
    String uri = "servers/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(serverId.toString()));
    con.delete(uri);
  }

  public Map<String, ApplicationInfo> getApplications() {
    Map<String, ApplicationInfo> result = new LinkedHashMap<String, ApplicationInfo>();
    String response = con.get("apps");
    List<JSONObject> array = parser.parseJSONArray(response);
    for(JSONObject obj : array) {
      ApplicationInfoImpl info = new ApplicationInfoImpl(obj);
      // Applications are keyed by id in response order; a repeated id keeps the last entry.
      result.put(info.getId(), info);
    }
    return result;
  }

  public ApplicationInfo getApplication(String applicationId) {
    ApplicationInfo result;
    try {
      String response = con.get("apps/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(applicationId)) + "/versions");
      result = new ApplicationInfoImpl(parser.parseJSONObject(response));
    }
    catch(NotFound e) {
      result = null;
    }
    return result;
  }

  public UploadInfo upload(File file) {
    if(!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file);
    }
    // The converter makes sure a zip archive is posted, and its cleanup in the finally block runs
    // whether the post succeeds or throws.
    ArchiveConverter converter = new ArchiveConverter(file);
    try {
      Map<String, Object> params = new ParamsMap()
        .put("file", converter.ensureZipArchive());
      String response;
      try {
          response = con.post("apps/upload", params);
      }
      catch(Conflict e) {
          // A conflict whose message contains "already exists" is reported as
          // DuplicationException; any other conflict is rethrown unchanged.
          if (e.getMessage().contains("already exists")) {
              throw new DuplicationException(e.getMessage());
          }
          throw e;
      }
      UploadInfo result = new UploadInfoImpl(parser.parseJSONObject(response));
      return result;
    }
    finally {
      converter.cleanup();
    }
  }

  @Override
  public PausedUpdate getPausedUpdate(Long id) {
    // Three outcomes: an unknown id gives null, a known update that is not paused throws Conflict,
    // and a paused one is wrapped with its status.
    UpdateInfo result = getTaskStatus(id);
    // An id the server does not know has no paused update.
    if (result == null) {
      return null;
    }

    if(!result.isPaused()) {
      throw new Conflict("Update is not paused.");
    }

    // Each paused update gets its own HTTP connection derived from the shared one.
    UpdateContextImpl updateContext = new UpdateContextImpl(HttpConnectionFactory.newHttpConnection(con), parser, id);

    return new UpdateContextWithUpdateInfoImpl(updateContext, result);

  }

  @Override
  public UpdateInfo getTaskStatus(Long id) {
    if(id == null) {
      throw new IllegalArgumentException("Id must be provided.");
    }

    // The id is formatted into the query, so id 42 requests "activation/status?id=42".
    String uri = String.format("activation/status?id=%d", id);
    String response;
    try {
      response = con.get(uri);
    }
    catch(NotFound e) {
      return null;
    }

    return UpdateInfoHelper.getUpdateInfo(response, parser);
  }

  public boolean getVerbose() {
    return this.verbose;
  }

  public void remove(String applicationId) {
      Map<String, Object> params = new ParamsMap(applicationId);
      con.delete("Applications/delete", params);
  }

  @Override
  public void removeVersion(String applicationId, String versionId) {
    // Removal is issued as a GET request on the version's delete path, with both ids trimmed and
    // encoded.
    con.get("apps/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(applicationId)) + "/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(versionId)) + "/delete");
  }

  @Override
  public UpdateInfo resumeUpdate(Long updateId) {
    // Resumes through a fresh update context and returns the task snapshot carried in the result.
    ReleaseTaskResult taskResult = new UpdateContextImpl(HttpConnectionFactory.newHttpConnection(con), parser, updateId).resume();
    return taskResult.getTaskInfoSnapshot();
  }

  @Override
  public UpdateInfo cancelUpdate(Long updateId) {
    try {
      // NotFound from the cancel request is returned as null.
      return new UpdateContextImpl(HttpConnectionFactory.newHttpConnection(con), parser, updateId).cancel();
    }
    catch(NotFound e) {
      return null;
    }
  }

  public List<Long> getRunningPausedUpdateIds() {
    String json = con.get("Activation/listPausedActivations");
    List<Long> ids = new ArrayList<Long>();
    Object parsed;
    try {
      // Parsed with json-simple directly rather than the shared parser; a parse failure is
      // rethrown as the API ParseException carrying the raw response.
      parsed = new JSONParser().parse(json);
    }
    catch(org.json.simple.parser.ParseException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new ParseException(json, e.toString());
    }
    // The elements are added unchecked; json-simple produces Long for integral JSON numbers, so an
    // array of integers fits the List<Long>.
    ids.addAll((JSONArray) parsed);
    return ids;
  }

  public ServerGroupOperations serverGroupOperations() {
    // Each call builds a new helper that shares the connection and parser.
    return new ServerGroupOperationsImpl(con, parser);
  }

  public AgentTokenOperations agentTokenOperations() {
    return new AgentTokenOperationsImpl(con, parser);
  }

  public SecurityOperations securityOperations() {
    return new SecurityOperationsImpl(con,  parser);
  }

  public int countSeats() {
    Map<String, Object> params = new ParamsMap();
    String response = con.post("Licensing/countSeats", params);
    try {
      // The body must be a bare integer, so "5" gives 5; any other text, for example an error
      // page, becomes a Conflict holding the response.
      return Integer.parseInt(response);
    }
    catch(NumberFormatException e) {
      throw new Conflict("Counting licenses, unexpected response = " + response);
    }
  }

  public boolean uploadLicense(File license) {
    Map<String, Object> params = new ParamsMap();
    params.put("license", license);
    String response = con.post("Licensing/upload", params);
    // Succeeds when the substring "true" appears anywhere in the response.
    return response.contains("true");
  }

  public int deleteAllLicenses() {
    Map<String, Object> params = new ParamsMap();
    String response = con.post("Licensing/deleteAll", params);
    try {
      return Integer.parseInt(response);
    }
    catch(NumberFormatException e) {
      throw new Conflict("Deleting licenses, unexpected response = " + response);
    }
  }

  public CommandCenterUpdate getCommandCenterUpdate() {
    return new CommandCenterUpdateImpl(con, parser);
  }

  public AgentUpdate updateAgent() {
    return new AgentUpdateImpl(con, parser, gsonParser);
  }

  public boolean uploadTrace(File file, String applicationId, String versionId) {
    if(!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file);
    }
    Map<String, Object> params = new ParamsMap(applicationId)
      .put("versionId", versionId)
      .put("file", file);
    String response = con.post("apps/uploadTrace", params);
    // Boolean.valueOf is true only for "true" in any letter case; every other body, including
    // null, gives false.
    return Boolean.valueOf(response);
  }

  public String getTrace(String applicationId, String versionId) {
    Map<String, Object> params = new ParamsMap(applicationId)
      .put("versionId", versionId);
    return con.get("apps/getTrace", params);
  }

  public String getVersion() {
    try {
      // When the version endpoint reports NotFound, the fixed string "2.0" is returned.
      return con.get("about/getVersion");
    }
    catch(NotFound e) {
      return "2.0";
    }
  }

  @Override
  public Upload uploadVersion(File file) {
      // Checks exists rather than isFile, so unlike upload a directory passes this check.
      if(!file.exists()) {
          throw new IllegalArgumentException("File not found: " + file);
      }
      return new UploadImpl(this, con, parser, verbose, file);
  }

  @Override
  public Collection<String> getLogLines(Long taskId) {
    // The task id is concatenated without encoding, so a null id requests "tasks/null/log". Each
    // entry of the "log" array is cast to String.
    final String response = con.get("tasks/"+taskId+"/log");
    final JSONObject jsonObj = parser.parseJSONObject(response);
    final JSONArray jsonArray = (JSONArray) jsonObj.get("log");
    final Collection<String> logLines = new ArrayList<String>();
    for(Object s : jsonArray) {
      logLines.add((String)s);
    }
    return logLines;
  }

  @Override
  public Collection<InstallerExecution> getInstallerExecutions() {
    final Collection<InstallerExecution> result = new ArrayList<InstallerExecution>();
    final String response = con.get("installers/json");
    // Only the "executions" array of the response object is read; each element becomes one
    // execution entry.
    final JSONArray array = (JSONArray)parser.parseJSONObject(response).get("executions");
    final Iterator<JSONObject> iter = array.iterator();
    while(iter.hasNext()) {
      final JSONObject obj = iter.next();
      result.add(new InstallerExecutionImpl(obj));
    }
    return result;
  }

  public ManagedConfOperations manageConfiguration() {
    return new ManagedConfOperationsImpl(con, parser);
  }

  public Long uploadDatabaseDriver(File jar) {
    Map<String, Object> params = new ParamsMap()
            .put("jar", jar);
    String response = con.post("DatabaseDrivers/apiCreate", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // The cast relies on json-simple returning Long for integral numbers, unlike
    // createDatabaseProxyServer, which goes through toString and so also accepts a string id.
    return (Long) jsonObject.get("id");
  }

  public void deleteDatabaseDriver(Long driverId) {
    Map<String, Object> params = new ParamsMap()
            .put("driverId", driverId);
    con.post("DatabaseDrivers/delete", params);
  }

  public Long getDatabaseServerSchemaId(Long serverId, String schemaName) {
    Map<String, Object> params = new ParamsMap()
      .put("serverId", serverId)
      .put("schemaName", schemaName);
    // The lookup by id and the lookup by name share one request and differ only in the parameters
    // sent.
    return getDatabaseServerSchemaIdFromCommandCenter(params);
  }
  
  public Long getDatabaseServerSchemaIdByServerName(String serverName, String schemaName) {
    Map<String, Object> params = new ParamsMap()
      .put("serverName", serverName)
      .put("schemaName", schemaName);
    return getDatabaseServerSchemaIdFromCommandCenter(params);    
  }
  
  private Long getDatabaseServerSchemaIdFromCommandCenter(Map<String, Object> params) {
    String response = con.get("Servers/getDatabaseServerSchemaId", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (Long) jsonObject.get("id");    
  }

  public Long createStandaloneDatabaseConf(Long serverId, Long databaseDriverId) {
    Map<String, Object> params = new ParamsMap()
            .put("serverId", serverId)
            .put("databaseDriverId", databaseDriverId)
            .put("execMode", DatabaseServerExecutionMode.STANDALONE);
    String response = con.post("Servers/createDatabaseConf", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (Long) jsonObject.get("id");
  }

  public Long createProxyDatabaseConf(Long serverId, Long databaseDriverId, Long executionServer) {
    Map<String, Object> params = new ParamsMap()
            .put("serverId", serverId)
            .put("databaseDriverId", databaseDriverId)
            .put("execMode", DatabaseServerExecutionMode.PROXY)
            .put("executionServer", executionServer);
    String response = con.post("Servers/createDatabaseConf", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (Long) jsonObject.get("id");
  }

  @Override
  public DatabaseConfiguration updateDatabaseConfiguration(Long databaseConfigurationId) {
    // No request is made here; the returned object is built on the shared connection.
    return new DatabaseConfiguration(con, databaseConfigurationId);
  }

  public Long createDatabaseSchema(Long serverId, String jdbcUrl, String schemaName) {
    Map<String, Object> params = new ParamsMap()
            .put("serverId", serverId)
            .put("jdbcUrl", jdbcUrl)
            .put("schemaName", schemaName);
    String response = con.post("Servers/createDatabaseSchema", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (Long) jsonObject.get("id");
  }

  public void removeDatabaseSchema(Long schemaId) {
    Map<String, Object> params = new ParamsMap()
      .put("schemaId", schemaId);
    con.post("Servers/deleteDbSchema", params);
  }

  public Long createDatabaseProxyServer() {
    // Sends a null server group id.
    return createDatabaseProxyServer(null);
  }

  public Long createDatabaseProxyServer(Long serverGroupId) {
    Map<String, Object> params = new ParamsMap()
            .put("serverGroupId", serverGroupId);
    String response = con.post("Servers/createDatabaseProxyServer", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return Long.valueOf(jsonObject.get("id").toString());
  }

  public Map<Long, SchemaInfo> getAllDatabaseSchemas() {
    Map<Long, SchemaInfo> result = new LinkedHashMap<Long, SchemaInfo>();
    String response = con.get("Servers/getAllDatabaseSchemas");
    List<JSONObject> array = parser.parseJSONArray(response);
    for(JSONObject obj : array) {
      SchemaInfo info = new SchemaInfoImpl(obj);
      // Schemas are keyed by id in response order; a repeated id keeps the last entry.
      result.put(info.getId(), info);
    }
    return result;
  }

  public Map<Long, SchemaInfo> getAllFreeDatabaseSchemas() {
    Map<Long, SchemaInfo> result = new LinkedHashMap<Long, SchemaInfo>();
    String response = con.get("Servers/getAllFreeDatabaseSchemas");
    List<JSONObject> array = parser.parseJSONArray(response);
    for(JSONObject obj : array) {
      SchemaInfo info = new SchemaInfoImpl(obj);
      // Same keying as getAllDatabaseSchemas, over the free-schema endpoint.
      result.put(info.getId(), info);
    }
    return result;
  }

  public void resyncApplicationsData(Collection<Long> serverIds) {
    final Map<String, Object> params = new ParamsMap()
      .put("serverIds", serverIds);
    con.post("Servers/resyncApps", params);
  }

  /**
   * Closing the shared connection also affects every helper object that was given it.
   */
  public void close() {
    con.close();
  }

  public LdapDomainCreation createLdapDomain(String name) {
    // Each call builds a new security helper and delegates to it.
    return securityOperations().createLdapDomain(name);
  }

  public void addLdapUser(String domainName, String liveRebelUsername, String ldapUserName) {
    securityOperations().addLdapUser(domainName, liveRebelUsername, ldapUserName);
  }

  public String getHistoryAsCsv(Long from, Long to) {
    final Map<String, Object> params = new ParamsMap()
      .put("from", from)
      .put("to", to);
    // The range bounds are sent as given and the response body is returned unchanged as CSV text.
    return con.post("events/export", params);
  }

  @Override
  public DeploymentOperations deploymentOperations() {
    // Passes this object as both the command center and the internal operations, together with a
    // new HTTP connection derived from the shared one.
    DeploymentOperationsFactory deploymentOperationsFactory = new DeploymentOperationsFactory(HttpConnectionFactory.newHttpConnection(con), gsonParser, this, this);
    return deploymentOperationsFactory.newDeploymentOperations();
  }

  public String uploadTmpFile(File file) {
    if(!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file);
    }
    Map<String, Object> params = new ParamsMap()
      .put("file", file);
    // The server's raw response is returned as the reference to the uploaded temporary file.
    String fileRef = con.post("Uploads/uploadTmpFile", params);
    return fileRef;
  }

  @Override
  public List<Long> getServerIdsFromIdsOrNames(Collection<String> serverIdsOrNames) {
    if (serverIdsOrNames == null) {
      return null;
    }
    List<Long> serverIdsAsLong = new ArrayList<Long>(serverIdsOrNames.size());
    Map<String, ServerInfo> serverIdByName = null;
    Map<String, ServerInfo> serverIdByJvmId = null;

    for (String serverIdOrName : serverIdsOrNames) {
      Long serverIdAsLong;
      try {
        serverIdAsLong = Long.valueOf(serverIdOrName);
      } catch (NumberFormatException e) {
        // The server list is fetched at most once per call, and only when some entry is not
        // numeric.
        if (serverIdByName == null) {
          Collection<ServerInfo> serverInfos = getServers();
          serverIdByName = initServerInfosByName(serverInfos);
          serverIdByJvmId = initServerInfosByJvmId(serverInfos);
        }
        ServerInfo serverInfo = serverIdByName.get(serverIdOrName);
        if (serverInfo == null) {
          serverInfo = serverIdByJvmId.get(serverIdOrName);
          if (serverInfo == null) {
            throw new RuntimeException("Expecting serverId to be of type Long, got '" + serverIdOrName + "' - also didn't find any servers with that name - existing server id's are: " + serverIdByName, e);
          }
        }
        serverIdAsLong = serverInfo.getId().longValue();
        if (serverIdAsLong == null) {
          throw new RuntimeException("Expecting serverId to be of type Long, got '" + serverIdOrName + "' - also didn't find any servers with that name - existing server id's by name are: " + serverIdByName, e);
        }
      }
      serverIdsAsLong.add(serverIdAsLong);
    }
    return serverIdsAsLong;
  }

  private Map<String, ServerInfo> initServerInfosByName(Collection<ServerInfo> serverInfos) {
    Map<String, ServerInfo> serverIdByName = new HashMap<String, ServerInfo>();
    for (ServerInfo serverInfo : serverInfos) {
      // Servers sharing a name overwrite one another, so the last one listed wins.
      serverIdByName.put(serverInfo.getName(), serverInfo);
    }
    return serverIdByName;
  }

  private Map<String, ServerInfo> initServerInfosByJvmId(Collection<ServerInfo> serverInfos) {
    Map<String, ServerInfo> serverIdByJvmName = new HashMap<String, ServerInfo>();
    for (ServerInfo serverInfo : serverInfos) {
      // Servers sharing a JVM id overwrite one another in the same way.
      serverIdByJvmName.put(serverInfo.getJvmId(), serverInfo);
    }
    return serverIdByJvmName;
  }

  @Override
  public void setUserAgentInfo(String apiEndUserProduct, String apiEndUserProductVersion) {
    // Delegates to the shared connection, so the info applies to every later request, including
    // those from helper objects.
    con.setUserAgentInfo(apiEndUserProduct, apiEndUserProductVersion);
  }

  @Override
  public RestConnection getConnection() {
    return con;
  }

  @Override
  public JsonParser getParser() {
    return parser;
  }
}
