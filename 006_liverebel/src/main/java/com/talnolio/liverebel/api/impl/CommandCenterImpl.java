/*
 * A client for a remote management server that works over REST. Each method builds a request path
 * or parameter map, sends it through the one shared RestConnection, and turns the reply into info
 * objects with JsonParser. GsonParser is used only for agent updates and deployments. The
 * constructor probes the server and closes the connection if the probe fails, so a constructed
 * instance always holds a connection that answered; close() releases it. Helper operation objects
 * and builders are created fresh on each call, all on the same connection. Many overloads funnel
 * into one fuller variant or builder, and name-or-id strings become numeric server ids through
 * getServerIdsFromIdsOrNames.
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
import com.talnolio.liverebel.api.FailoverOperations;
import com.talnolio.liverebel.api.SchemaConfiguration;
import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.deploy.ConfigurableUndeploy;
import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.api.impl.update.UpdateImpl;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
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
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.impl.update.UpdateContextImpl;
import com.talnolio.liverebel.api.impl.update.UpdateContextWithUpdateInfoImpl;
import com.talnolio.liverebel.api.update.UpdateInfo;
import com.talnolio.liverebel.api.impl.update.UpdateInfoHelper;
import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.talnolio.liverebel.api.utils.StringUtils;
import com.talnolio.liverebel.util.ArchiveConverter;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandCenterImpl implements CommandCenter, CCInternalOperations {

  /**
   * The single connection behind every request here and behind every operation object or builder
   * this class creates; close() shuts it.
   */
  private final RestConnection con;
  /**
   * Shared JSON decoder, passed along with the connection to nearly every helper object this class
   * builds.
   */
  private final JsonParser parser;
  /**
   * Handed only to AgentUpdateImpl and to the deployment operations factory; the other calls use
   * the json-simple based parser.
   */
  private final GsonParser gsonParser;
  /**
   * Also passed to the connection, both parsers and UploadImpl; here it only decides whether
   * caught parse exceptions print their stack traces.
   */
  private final boolean verbose;

  /**
   * Connects to the server with the given url and checks that it is a Command Center.
   */
  public CommandCenterImpl(String url, String username, String password, String certPublicKey, boolean verbose) {
    // Only url and username are checked; a null password or certificate key goes to RestConnection
    // as given.
    if (url == null) {
      throw new IllegalArgumentException("URL is required");
    }
    if (username == null) {
      throw new IllegalArgumentException("Username is required");
    }
    if (!url.endsWith("/")) url += "/";

    this.verbose = verbose;
    con = new RestConnection(url, username, password, certPublicKey, verbose);
    parser = new JsonParser(verbose);
    gsonParser = new GsonParser(verbose);
    // The flag and the finally block close the connection when testConnection throws, while still
    // letting that exception reach the caller, so a failed constructor leaves nothing open.
    boolean ok = false;
    try {
      testConnection(verbose);
      ok = true;
    } finally {
      if (!ok) {
        close();
      }
    }
  }

  /**
   * Tries about/checkAccess first and, only if that path answers NotFound, falls back to
   * help/isup. NotFound and ParseException become ConnectException; any other error from the
   * connection passes through unchanged.
   */
  private void testConnection(boolean verbose) {
    try {
      try {
        con.get("about/checkAccess");
      } catch(NotFound e) {
        con.get("help/isup");
      }
    } catch (NotFound e) {
      if (verbose) e.printStackTrace();
      throw new ConnectException(con.serverUrl,"Not a LiveRebel Command Center: " + e.getMessage());
    } catch (ParseException e) {
      if (verbose) e.printStackTrace();
      throw new ConnectException(con.serverUrl,"Not a LiveRebel Command Center: " + e.getMessage());
    }
  }

  @Override
  public boolean isAlive() {
    try {
      con.get("servers");
      return true;
    } catch (com.talnolio.liverebel.api.Error e) {
      return false;
    } catch (ConnectException e) {
      return false;
    }
  }

  @Override
  public Set<ServerInfo> getServers() {
    // LinkedHashSet keeps the order of the reply; entries that are equal under ServerInfoImpl's
    // equals are kept once.
    Set<ServerInfo> result = new LinkedHashSet<ServerInfo>();
    String response = con.get("servers");
    List<JSONObject> array = parser.parseJSONArray(response);
    for (JSONObject obj: array) {
      ServerInfoImpl info = new ServerInfoImpl(obj);
      result.add(info);
    }
    return result;
  }

  @Override
  public ServerInfo getServer(String serverIdOrName) {
    ServerInfo result;
    try {
      // The id or name is trimmed and path-encoded, so " web1 " asks for "servers/web1/info". Only
      // NotFound is turned into null; other errors propagate.
      String response = con.get("servers/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(serverIdOrName)) + "/info");
      result = new ServerInfoImpl(parser.parseJSONObject(response));
    } catch (NotFound e) {
      result = null;
    }
    return result;
  }

  @Override
  public ServerInfo renameServer(Long serverId, String newName) {
    // Trimming first means a name of only spaces is rejected just like null; serverId itself is
    // not checked before the request.
    newName = StringUtils.trimToNull(newName);
    if (newName ==null) {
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
      // serverId.toString() runs before any request, so a null id fails with NullPointerException
      // rather than a server error.
      String uri = String.format("servers/%s/restart", URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(serverId.toString())));
      // The async flag goes as a query parameter. A true result only means the request did not
      // answer NotFound; with async set, the restart may still be in progress.
      con.get(uri, Collections.singletonMap("async", async));
      return true;
    } catch (NotFound e) {
      return false;
    }
  }

  @Override
  public void reloadServers(Collection<Long> serverIds, int timeoutSeconds, String updateMode) {
    // The arguments are passed through unchecked; the server alone judges the timeout and update
    // mode values.
    Map<String, Object> params = new ParamsMap();
    params.put("serverIds", serverIds);
    params.put("timeoutSeconds", timeoutSeconds);
    params.put("updateMode", updateMode);

    con.post("servers/reload", params);
  }

  @Override
  public void removeServer(Long serverId) {
    // Unlike getServer, a NotFound from this DELETE is not caught and reaches the caller.
    String uri = "servers/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(serverId.toString()));
    con.delete(uri);
  }

  @Override
  public Map<String, ApplicationInfo> getApplications() {
    // Keyed by application id in reply order; if two entries share an id, the later one replaces
    // the earlier.
    Map<String, ApplicationInfo> result = new LinkedHashMap<String, ApplicationInfo>();
    String response = con.get("apps");
    List<JSONObject> array = parser.parseJSONArray(response);
    for (JSONObject obj: array) {
      ApplicationInfoImpl info = new ApplicationInfoImpl(obj);
      result.put(info.getId(), info);
    }
    return result;
  }

  @Override
  public ApplicationInfo getApplication(String applicationId) {
    ApplicationInfo result;
    try {
      // Reads the application from its versions resource; an unknown id answers NotFound, which
      // becomes null.
      String response = con.get("apps/"+ URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(applicationId)) + "/versions");
      result = new ApplicationInfoImpl(parser.parseJSONObject(response));
    }
    catch (NotFound e) {
      result = null;
    }
    return result;
  }

  @Override
  public UploadInfo upload(File file) {
    // isFile rejects both missing paths and directories before any conversion or upload starts.
    if (!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file);
    }
    // The converter may produce a zip copy of the file. The finally block cleans it up on every
    // outcome: success, conflict or a parse failure of the reply.
    ArchiveConverter converter = new ArchiveConverter(file);
    try {
      Map<String, Object> params = new ParamsMap()
          .put("file", converter.ensureZipArchive())
          .put("originalArchiveName", file.getName());
      String response;
      try {
        response = con.post("apps/upload", params);
      } catch (Conflict e) {
        // A Conflict whose message contains "already exists" becomes DuplicationException, so this
        // depends on the server's wording. Any other conflict is rethrown as it is.
        if (e.getMessage().contains("already exists")) {
          throw new DuplicationException(e.getMessage());
        }
        throw e;
      }
      UploadInfo result = new UploadInfoImpl(parser.parseJSONObject(response));
      return result;
    } finally {
      converter.cleanup();
    }
  }

  @Override
  public PausedUpdate getPausedUpdate(Long id) {
    // getTaskStatus returns null when the id is unknown, and then there is no paused update.
    UpdateInfo result = getTaskStatus(id);
    if (result == null) {
      return null;
    }

    // A known update that is not paused is a Conflict rather than null, so callers can tell
    // "unknown id" from "wrong state".
    if (!result.isPaused()) {
      throw new Conflict("Update is not paused.");
    }

    // The context gets its own HTTP connection wrapper built from the shared RestConnection and is
    // paired with the status already fetched.
    UpdateContextImpl updateContext = new UpdateContextImpl(HttpConnectionFactory.newHttpConnection(this.con), parser, id);

    return new UpdateContextWithUpdateInfoImpl(updateContext, result);
  }

  @Override
  public UpdateInfo getTaskStatus(Long id) {
    if(id == null ){
      throw new IllegalArgumentException("Id must be provided.");
    }

    String response;
    // The id was checked for null above, so %d always gets a number: id 42 gives
    // "activation/status?id=42".
    String uri = String.format("activation/status?id=%d", id);
    try {
      response = con.get(uri);
    } catch (NotFound e) {
      return null;
    }
    // Only NotFound maps to null; any other failure of the GET, or of parsing in UpdateInfoHelper,
    // propagates.
    return UpdateInfoHelper.getUpdateInfo(response, parser);
  }

  @Override
  public boolean getVerbose() {
    return verbose;
  }

  @Override
  public void remove(String applicationId) {
    // The application id goes into the map through ParamsMap's constructor and is sent with a
    // DELETE to the delete action.
    Map<String, Object> params = new ParamsMap(applicationId);
    con.delete("Applications/delete", params);
  }

  @Override
  public void removeVersion(String applicationId, String versionId) {
    // Removing a version is a GET on a delete path: app "shop" and version "1.2" give
    // "apps/shop/1.2/delete", with both parts trimmed and encoded.
    con.get("apps/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(applicationId))
        + "/" + URLEncodingUtil.encodeForRequestPath(StringUtils.trimToNull(versionId)) + "/delete");
  }

  @Override
  public UpdateInfo resumeUpdate(Long updateId) {
    // Resumes through a fresh context on a new connection wrapper; unlike cancelUpdate, a NotFound
    // here is not caught.
    ReleaseTaskResult taskResult = new UpdateContextImpl(HttpConnectionFactory.newHttpConnection(this.con), parser, updateId).resume();
    return taskResult.getTaskInfoSnapshot();
  }

  @Override
  public UpdateInfo cancelUpdate(Long updateId) {
    try {
      // An unknown update id answers NotFound, which becomes null instead of an exception.
      return new UpdateContextImpl(HttpConnectionFactory.newHttpConnection(this.con), parser, updateId).cancel();
    } catch(NotFound e) {
      return null;
    }
  }

  @Override
  public List<Long> getRunningPausedUpdateIds() {
    String json =  con.get("Activation/listPausedActivations");
    List<Long> ids = new ArrayList<Long>();

    Object parsed;
    try {
      // The JSON here is parsed with the json-simple parser directly, rather than through
      // the shared JsonParser. Its ParseException is wrapped in the API's ParseException together
      // with the raw response.
      parsed = new JSONParser().parse(json);
    } catch (org.json.simple.parser.ParseException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new ParseException(json, e.toString());
    }

    // The cast assumes the reply is a top-level JSON array; any other shape fails with
    // ClassCastException. Elements are added as json-simple produced them, which for integral
    // numbers is Long.
    ids.addAll((JSONArray) parsed);
    return ids;
  }

  @Override
  public ServerGroupOperations serverGroupOperations() {
    // A new operations object on each call, sharing this instance's connection and parser; nothing
    // is cached.
    return new ServerGroupOperationsImpl(con, parser);
  }

  @Override
  public AgentTokenOperations agentTokenOperations() {
    return new AgentTokenOperationsImpl(con, parser);
  }

  @Override
  public SecurityOperations securityOperations() {
    return new SecurityOperationsImpl(con, parser);
  }

  @Override
  public int countSeats() {
    // The POST carries no parameters, and the body must be a bare integer: "5" gives 5, while any
    // other text, even surrounding whitespace, becomes a Conflict.
    Map<String, Object> params = new ParamsMap();
    String response = con.post("Licensing/countSeats", params);
    try {
      return Integer.parseInt(response);
    } catch(NumberFormatException e) {
      throw new Conflict("Counting licenses, unexpected response = " + response);
    }
  }

  @Override
  public boolean uploadLicense(File license) {
    Map<String, Object> params = new ParamsMap();
    params.put("license", license);
    String response = con.post("Licensing/upload", params);
    // Any body that contains the text "true" counts as success, so both "true" and a JSON object
    // holding true return true.
    return response.contains("true");
  }

  @Override
  public int deleteAllLicenses() {
    Map<String, Object> params = new ParamsMap();
    String response = con.post("Licensing/deleteAll", params);
    try {
      return Integer.parseInt(response);
    } catch(NumberFormatException e) {
      throw new Conflict("Deleting licenses, unexpected response = " + response);
    }
  }

  @Override
  public CommandCenterUpdate getCommandCenterUpdate() {
    return new CommandCenterUpdateImpl(con, parser);
  }

  @Override
  public AgentUpdate updateAgent() {
    // Agent updates are the only helper here that gets the Gson-based parser as well.
    return new AgentUpdateImpl(con, parser, gsonParser);
  }

  @Override
  public boolean uploadTrace(File file, String applicationId, String versionId) {
    // Checked locally so that a missing file or directory fails before the multipart request is
    // built.
    if (!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file);
    }
    Map<String, Object> params = new ParamsMap(applicationId)
        .put("versionId", versionId)
        .put("file", file);

    String response = con.post("apps/uploadTrace", params);
    // Boolean.valueOf yields true only for "true" in any letter case; every other body, including
    // an empty one, gives false.
    return Boolean.valueOf(response);
  }

  @Override
  public String getTrace(String applicationId, String versionId) {
    Map<String, Object> params = new ParamsMap(applicationId)
      .put("versionId", versionId);

    // The trace comes back as the raw response body with no parsing.
    return con.get("apps/getTrace", params);
  }

  @Override
  public String getVersion() {
    try {
      // Any other failure of this GET, such as a connection error, still propagates; only NotFound
      // takes the fallback.
      return con.get("about/getVersion");
    } catch (NotFound e) {
      // No version endpoint on the server, fall back to "2.0"
      return "2.0";
    }
  }

  @Override
  public Upload uploadVersion(File file) {
    // exists() is used here rather than isFile(), so unlike upload(File) a directory passes this
    // check.
    if (!file.exists()) {
      throw new IllegalArgumentException("File not found: " + file);
    }

    // UploadImpl receives this instance so it can call back into the client while the upload runs.
    return new UploadImpl(this, con, parser, verbose, file);
  }

  @Override
  public Collection<String> getLogLines(Long taskId) {
    // The task id is concatenated without encoding; a null id yields the path "tasks/null/log".
    String response = con.get("tasks/" + taskId + "/log");
    JSONObject jsonObj = parser.parseJSONObject(response);

    JSONArray jsonArray = (JSONArray) jsonObj.get("log");

    Collection<String> logLines = new ArrayList<String>();
    // The raw iterator is read as strings, so a non-string element in "log" fails with
    // ClassCastException.
    for (Iterator<String> it = jsonArray.iterator(); it.hasNext(); ) {
      logLines.add(it.next());
    }

    return logLines;
  }

  @Override
  public Collection<InstallerExecution> getInstallerExecutions() {
    Collection<InstallerExecution> result = new ArrayList<InstallerExecution>();
    String response = con.get("installers/json");
    // The executions sit in an array under the "executions" key of the reply object; each element
    // becomes one InstallerExecutionImpl in reply order.
    JSONArray array = (JSONArray) parser.parseJSONObject(response).get("executions");
    for (Iterator<JSONObject> iter = array.iterator(); iter.hasNext();) {
      JSONObject obj = iter.next();
      result.add(new InstallerExecutionImpl(obj));
    }
    return result;
  }

  @Override
  public ManagedConfOperations manageConfiguration() {
    return new ManagedConfOperationsImpl(con, parser);
  }

  @Override
  public Long uploadDatabaseDriver(File jar) {
    Map<String, Object> params = new ParamsMap()
        .put("jar", jar);
    String response = con.post("DatabaseDrivers/apiCreate", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // The cast relies on json-simple decoding integral ids as Long.
    return (Long) jsonObject.get("id");
  }

  @Override
  public void deleteDatabaseDriver(Long driverId) {
    Map<String, Object> params = new ParamsMap()
        .put("driverId", driverId);
    con.post("DatabaseDrivers/delete", params);
  }

  @Override
  public Long getDatabaseServerSchemaId(Long serverId, String schemaName) {
    Map<String, Object> params = new ParamsMap()
        .put("serverId", serverId)
        .put("schemaName", schemaName);
    // Both schema id lookups share one GET helper and differ only in whether the server is named
    // by id or by name.
    return getDatabaseServerSchemaIdFromCommandCenter(params);
  }

  @Override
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

  @Override
  public Long createStandaloneDatabaseConf(Long serverId, Long databaseDriverId) {
    // Standalone mode: the configuration runs on the server itself, so no execution server is
    // sent.
    Map<String, Object> params = new ParamsMap()
        .put("serverId", serverId)
        .put("databaseDriverId", databaseDriverId)
        .put("execMode", DatabaseServerExecutionMode.STANDALONE);
    String response = con.post("Servers/createDatabaseConf", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (Long) jsonObject.get("id");
  }

  @Override
  public Long createProxyDatabaseConf(Long serverId, Long databaseDriverId, Long executionServer) {
    // executionServer may be null; createProxyPromptDatabaseConf passes null on purpose.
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
    // No request is made here; the returned object is bound to the connection and the
    // configuration id.
    return new DatabaseConfiguration(con, databaseConfigurationId);
  }

  @Override
  public Long createDatabaseSchema(Long serverId, String jdbcUrl, String schemaName) {
    Map<String, Object> params = new ParamsMap()
        .put("serverId", serverId)
        .put("jdbcUrl", jdbcUrl)
        .put("schemaName", schemaName);
    String response = con.post("Servers/createDatabaseSchema", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (Long) jsonObject.get("id");
  }

  @Override
  public void removeDatabaseSchema(Long schemaId) {
    Map<String, Object> params = new ParamsMap()
    .put("schemaId", schemaId);
  // Deletes the schema by id; the reply body is ignored.
  con.post("Servers/deleteDbSchema", params);
  }

  @Override
  public Long createDatabaseProxyServer() {
    // A null group id is sent as the group parameter of the proxy server request.
    return createDatabaseProxyServer(null);
  }

  @Override
  public Long createDatabaseProxyServer(Long serverGroupId) {
    Map<String, Object> params = new ParamsMap()
        .put("serverGroupId", serverGroupId);
    String response = con.post("Servers/createDatabaseProxyServer", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    // The id is read through toString and Long.valueOf, so a JSON number and a numeric string both
    // work, unlike the direct Long casts elsewhere.
    return Long.valueOf(jsonObject.get("id").toString());
  }

  @Override
  public Map<Long, SchemaInfo> getAllDatabaseSchemas() {
    // Keyed by schema id in reply order; the free-schema list below is built the same way.
    Map<Long, SchemaInfo> result = new LinkedHashMap<Long, SchemaInfo>();
    String response = con.get("Servers/getAllDatabaseSchemas");
    List<JSONObject> array = parser.parseJSONArray(response);
    for (JSONObject obj: array) {
      SchemaInfo info = new SchemaInfoImpl(obj);
      result.put(info.getId(), info);
    }
    return result;
  }

  @Override
  public Map<Long, SchemaInfo> getAllFreeDatabaseSchemas() {
    Map<Long, SchemaInfo> result = new LinkedHashMap<Long, SchemaInfo>();
    String response = con.get("Servers/getAllFreeDatabaseSchemas");
    List<JSONObject> array = parser.parseJSONArray(response);
    for (JSONObject obj: array) {
      SchemaInfo info = new SchemaInfoImpl(obj);
      result.put(info.getId(), info);
    }
    return result;
  }

  @Override
  public void resyncApplicationsData(Collection<Long> serverIds) {
      // The given server ids go as one parameter; the reply is ignored.
      Map<String, Object> params = new ParamsMap().put("serverIds", serverIds);
      con.post("Servers/resyncApps", params);
  }

  @Override
  public void close() {
    // Helper objects obtained earlier hold this same connection.
    con.close();
  }

  @Override
  public LdapDomainCreation createLdapDomain(String name) {
    // Both LDAP calls delegate to a fresh SecurityOperationsImpl on the shared connection.
    return securityOperations().createLdapDomain(name);
  }

  @Override
  public void addLdapUser(String domainName, String liveRebelUsername, String ldapUserName) {
    securityOperations().addLdapUser(domainName, liveRebelUsername, ldapUserName);
  }

  @Override
  public String getHistoryAsCsv(Long from, Long to) {
    // from and to are sent as given, nulls included; the CSV is the raw response body.
    Map<String, Object> params = new ParamsMap().put("from", from).put("to", to);
    return con.post("events/export", params);
  }

  @Override
  public DeploymentOperations deploymentOperations() {
    // The factory gets a new connection wrapper, the Gson parser and this instance in two
    // parameter slots; a new set of operations is built on each call.
    DeploymentOperationsFactory deploymentOperationsFactory = new
        DeploymentOperationsFactory(HttpConnectionFactory.newHttpConnection(this.con), gsonParser, this, this);
    return deploymentOperationsFactory.newDeploymentOperations();
  }

  @Override
  public String uploadTmpFile(File file) {
    if (!file.isFile()) {
      throw new IllegalArgumentException("File not found: " + file);
    }
    Map<String, Object> params = new ParamsMap().put("file", file);

    // The server's plain-text reply is returned as the reference to the stored temporary file.
    String fileRef = con.post("Uploads/uploadTmpFile", params);
    return fileRef;
  }

  @Override
  public List<Long> getServerIdsFromIdsOrNames(Collection<String> serverIdsOrNames) {
    // A null collection gives null, and an empty one gives an empty list without fetching any
    // servers.
    if (serverIdsOrNames == null) {
      return null;
    }

    List<Long> serverIdsAsLong = new ArrayList<Long>(serverIdsOrNames.size());
    // Both maps are built lazily on the first non-numeric entry, so one call fetches the server
    // list at most once, however many names it holds.
    Map<String, ServerInfo> serverIdByName = null;
    Map<String, ServerInfo> serverIdByJvmId = null;

    for (String serverIdOrName : serverIdsOrNames) {
      Long serverIdAsLong;
      try {
        // Numeric strings are used directly and not checked against existing servers: "17" gives
        // 17 with no lookup, while "web-1" triggers the name lookup.
        serverIdAsLong = Long.valueOf(serverIdOrName);
      } catch (NumberFormatException e) {
        // Not a numeric id: look the server up by name, then by JVM id
        if (serverIdByName == null) {
          Collection<ServerInfo> serverInfos = getServers();
          serverIdByName = initServerInfosByName(serverInfos);
          serverIdByJvmId = initServerInfosByJvmId(serverInfos);
        }

        // Names are tried before JVM ids. When two servers share a name, the later one in the
        // getServers order wins, because HashMap.put replaces the earlier entry.
        ServerInfo serverInfo = serverIdByName.get(serverIdOrName);
        if (serverInfo == null) {
          serverInfo = serverIdByJvmId.get(serverIdOrName);
          if (serverInfo == null) {
            throw new RuntimeException("Expecting serverId to be of type Long, got '" + serverIdOrName + "' - also didn't find any servers with that name - " +
              "existing server id's are: " + serverIdByName, e);
          }
        }

        serverIdAsLong = serverInfo.getId().longValue();
        if (serverIdAsLong == null) {
          throw new RuntimeException("Expecting serverId to be of type Long, got '" + serverIdOrName + "' - also didn't find any servers with that name - " +
              "existing server id's by name are: " + serverIdByName, e);
        }
      }

      // Output order follows input order, and duplicate inputs give duplicate ids.
      serverIdsAsLong.add(serverIdAsLong);
    }
    return serverIdsAsLong;
  }

  private Map<String, ServerInfo> initServerInfosByName(Collection<ServerInfo> serverInfos) {
    Map<String, ServerInfo> serverIdByName;
    serverIdByName = new HashMap<String, ServerInfo>();
    for (ServerInfo serverInfo : serverInfos) {
      // Keyed by display name; a null name is a valid HashMap key, so it can be matched too.
      serverIdByName.put(serverInfo.getName(), serverInfo);
    }
    return serverIdByName;
  }

  private Map<String, ServerInfo> initServerInfosByJvmId(Collection<ServerInfo> serverInfos) {
    Map<String, ServerInfo> serverIdByJvmName;
    serverIdByJvmName = new HashMap<String, ServerInfo>();
    for (ServerInfo serverInfo : serverInfos) {
      // Same layout keyed by JVM id, used only when the name lookup fails.
      serverIdByJvmName.put(serverInfo.getJvmId(), serverInfo);
    }
    return serverIdByJvmName;
  }

  /**
   * The product name and version are handed to the connection, which uses them for the user agent
   * it sends.
   */
  public void setUserAgentInfo(String apiEndUserProduct, String apiEndUserProductVersion) {
    this.con.setUserAgentInfo(apiEndUserProduct, apiEndUserProductVersion);
  }

  /**
   * Exposes the live connection itself; closing it through this reference affects this instance as
   * well.
   */
  public RestConnection getConnection() {
    return this.con;
  }

  public JsonParser getParser() {
    return this.parser;
  }

  // The CommandCenter calls below join what this class already has: the builders, the server
  // group operations, the id forms and uploadTrace/getTrace.

  private Long serverId(String serverIdOrName) {
    // Resolves one id or name by reusing the batch method, so a numeric string passes through and
    // a name fetches the server list. null stays null and is not an error.
    return serverIdOrName == null ? null : getServerIdsFromIdsOrNames(Collections.singletonList(serverIdOrName)).get(0);
  }

  @Override
  public UploadInfo upload(String applicationId, String fromVersion, File diff) {
    // The diff file is both the UploadImpl source and the uploaded archive, with its file name
    // used as the archive name.
    return new UploadImpl(this, con, parser, verbose, diff).upload(applicationId, fromVersion, diff, diff.getName());
  }

  @Override
  public ConfigurableUpdate update(String applicationId, String versionId) {
    // Each builder receives freshly built deployment operations and this instance for resolving
    // server names.
    return new UpdateImpl(con, parser, applicationId, versionId, deploymentOperations(), this);
  }

  @Override
  public ConfigurableDeploy deploy(String applicationId, String versionId) {
    return new DeployImpl(con, parser, applicationId, versionId, deploymentOperations(), this, this);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, Collection<String> serverIds) {
    // The short deploy overloads fill every missing argument with null, or false for
    // skipSingleRootDirectory, and all end in the twelve-argument form.
    return deploy(appName, version, contextPath, null, serverIds, null, null, false, null, null, null, null);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, Collection<String> serverIds, String virtualHostName, List<Long> schemaIds) {
    return deploy(appName, version, contextPath, null, serverIds, null, virtualHostName, false, null, null, null, schemaIds);
  }

  @Override
  public Long deployToFileServers(String appName, String version, String fileServerDeploymentPath) {
    // Only the file server path is set; no context path, servers or groups are given.
    return deploy(appName, version, null, null, null, null, null, false, null, null, fileServerDeploymentPath, null);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, Collection<String> serverIds, Collection<String> groupNames) {
    return deploy(appName, version, contextPath, null, serverIds, groupNames, null, false, null, null, null, null);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, Collection<String> serverIds,
      Collection<String> groupNames, String virtualHostName) {
    return deploy(appName, version, contextPath, null, serverIds, groupNames, virtualHostName, false, null, null, null, null);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, Collection<String> serverIds,
      Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory, File scriptExecutionDescription) {
    return deploy(appName, version, contextPath, null, serverIds, groupNames, virtualHostName, skipSingleRootDirectory,
        scriptExecutionDescription, null, null, null);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, Collection<String> serverIds,
      Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
      File scriptExecutionDescription, File scriptEntriesArchive) {
    return deploy(appName, version, contextPath, null, serverIds, groupNames, virtualHostName, skipSingleRootDirectory,
        scriptExecutionDescription, scriptEntriesArchive, null, null);
  }

  @Override
  public Long deploy(String appName, String version, String contextPath, String proxyTargetServerId, Collection<String> serverIds,
      Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
      File scriptExecutionDescription, File scriptEntriesArchive) {
    return deploy(appName, version, contextPath, proxyTargetServerId, serverIds, groupNames, virtualHostName, skipSingleRootDirectory,
        scriptExecutionDescription, scriptEntriesArchive, null, null);
  }

  /**
   * skipSingleRootDirectory has no counterpart in the deploy builder: the archive's single root
   * directory is handled when the version is uploaded.
   */
  @Override
  public Long deploy(String appName, String version, String contextPath, String proxyTargetServerId, Collection<String> serverIds,
      Collection<String> groupNames, String virtualHostName, boolean skipSingleRootDirectory,
      File scriptExecutionDescription, File scriptEntriesArchive, String fileServerDeploymentPath, List<Long> schemaIds) {
    // Each argument goes to its builder setter as given, nulls included, and execute() sends the
    // deployment and returns its id.
    return deploy(appName, version).setContextPath(contextPath).setProxyTargetServerId(proxyTargetServerId)
        .on(serverIds).onGroups(groupNames).setVirtualHostName(virtualHostName)
        .setScriptExecutionDescription(scriptExecutionDescription).setScriptEntriesArchive(scriptEntriesArchive)
        .setFileServerDeploymentPath(fileServerDeploymentPath).setSchemaIds(schemaIds).execute();
  }

  @Override
  public ConfigurableUndeploy undeploy(String applicationId) {
    // Undeploy builders also get fresh deployment operations and this instance.
    return new UndeployImpl(con, parser, applicationId, deploymentOperations(), this);
  }

  @Override
  public Long undeploy(String appName, Collection<String> serverIds) {
    // The short undeploy overloads pass false for disabledScriptExecution and null for everything
    // else they lack.
    return undeploy(appName, serverIds, null, false, null, null, null, null);
  }

  @Override
  public Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames) {
    return undeploy(appName, serverIds, groupNames, false, null, null, null, null);
  }

  @Override
  public Long undeploy(String appName, Collection<String> serverIds, String virtualHostName, List<Long> schemaIds) {
    return undeploy(appName, serverIds, null, false, null, null, virtualHostName, schemaIds);
  }

  @Override
  public Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames,
      boolean disabledScriptExecution, File scriptExecutionDescription) {
    return undeploy(appName, serverIds, groupNames, disabledScriptExecution, scriptExecutionDescription, null, null, null);
  }

  @Override
  public Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames,
      boolean disabledScriptExecution, File scriptExecutionDescription, File scriptEntriesArchive) {
    return undeploy(appName, serverIds, groupNames, disabledScriptExecution, scriptExecutionDescription, scriptEntriesArchive, null, null);
  }

  /**
   * The undeploy builder takes no virtual host: an application is undeployed from the servers
   * chosen, whichever host it runs on.
   */
  @Override
  public Long undeploy(String appName, Collection<String> serverIds, Collection<String> groupNames,
      boolean disabledScriptExecution, File scriptExecutionDescription, File scriptEntriesArchive,
      String virtualHostName, List<Long> schemaIds) {
    // Each argument goes to its builder setter as given; execute() runs the undeploy and returns
    // its id.
    return undeploy(appName).on(serverIds).onGroups(groupNames).disableScriptExecution(disabledScriptExecution)
        .setScriptExecutionDescription(scriptExecutionDescription).setScriptEntriesArchive(scriptEntriesArchive)
        .setSchemaIds(schemaIds).execute();
  }

  /** Runs a group change: false when the Command Center answers Conflict, as it does when nothing would change. */
  private static boolean changed(Runnable change) {
    // Only Conflict is turned into false; any other exception propagates.
    try {
      change.run();
      return true;
    } catch (Conflict e) {
      return false;
    }
  }

  @Override
  public boolean createGroup(String groupName, String description, Collection<String> serverIds) {
    // Server names are resolved inside the change, so a name that matches no server throws a
    // RuntimeException instead of returning false.
    return changed(() -> serverGroupOperations().createGroup(groupName, description, getServerIdsFromIdsOrNames(serverIds)));
  }

  @Override
  public boolean addServersToGroup(String groupName, Collection<String> serverIds) {
    // The resolved servers are moved into the named group.
    return changed(() -> serverGroupOperations().moveServersToGroup(groupName, getServerIdsFromIdsOrNames(serverIds)));
  }

  @Override
  public boolean removeServersFromGroup(String groupName, Collection<String> serverIds) {
    return changed(() -> serverGroupOperations().moveServersOutOfParentGroups(getServerIdsFromIdsOrNames(serverIds)));
  }

  @Override
  public boolean addGroupChild(String parentGroupName, String childGroupName) {
    // Moves the child group under the parent group; a Conflict answer gives false.
    return changed(() -> serverGroupOperations().moveGroupToGroup(parentGroupName, childGroupName));
  }

  @Override
  public boolean removeGroupChild(String parentGroupName, String childGroupName) {
    return changed(() -> serverGroupOperations().moveGroupOutOfParentGroup(childGroupName));
  }

  @Override
  public List<ServerGroup> getAllGroups() {
    // The group queries delegate straight to a fresh ServerGroupOperationsImpl and add no handling
    // of their own.
    return serverGroupOperations().getAllGroups();
  }

  @Override
  public List<ServerGroup> getGroups(String groupName) {
    return serverGroupOperations().getGroups(groupName);
  }

  @Override
  public List<ServerInfo> expandGroup(String groupName) {
    return serverGroupOperations().expandGroup(groupName);
  }

  @Override
  public boolean deleteGroup(String groupName) {
    // Unlike the changes above, deleting maps NotFound, not Conflict, to false.
    try {
      serverGroupOperations().deleteGroup(groupName);
      return true;
    } catch (NotFound e) {
      return false;
    }
  }

  @Override
  public boolean uploadMetadata(File metadata, String applicationId, String versionId) {
    // Metadata uses the same upload and read requests as traces.
    return uploadTrace(metadata, applicationId, versionId);
  }

  @Override
  public String getMetadata(String applicationId, String versionId) {
    return getTrace(applicationId, versionId);
  }

  @Override
  public Long getDatabaseServerSchemaId(String confName) {
    // A null schema name is sent, asking for the configuration's unnamed schema.
    return getDatabaseServerSchemaIdByServerName(confName, null);
  }

  @Override
  public Long getDatabaseServerSchemaId(String confName, String schemaName) {
    return getDatabaseServerSchemaIdByServerName(confName, schemaName);
  }

  @Override
  public Long createStandaloneDatabaseConf(String name, Long driverId) {
    // The configuration name is resolved like a server id or name before the numeric variant runs.
    return createStandaloneDatabaseConf(serverId(name), driverId);
  }

  @Override
  public Long createProxyPromptDatabaseConf(String name, Long databaseDriverId) {
    // The prompt variant is a proxy configuration with no execution server.
    return createProxyDatabaseConf(serverId(name), databaseDriverId, null);
  }

  @Override
  public Long createProxyDatabaseConf(String name, Long databaseDriverId, String serverId) {
    return createProxyDatabaseConf(serverId(name), databaseDriverId, serverId(serverId));
  }

  @Override
  public Long createDatabaseSchema(String name, String jdbcUrl, String targetServerId) {
    // name becomes the schema name, and only targetServerId is resolved to a server.
    return createDatabaseSchema(serverId(targetServerId), jdbcUrl, name);
  }

  @Override
  public FailoverOperations failoverOperations() {
    return new FailoverOperationsImpl(con, parser);
  }

  @Override
  public boolean setHotpatchingEnabled(String serverId, boolean enabled) {
    // The server id or name is resolved first; true only when the reply body reads "true" in any
    // letter case.
    Map<String, Object> params = new ParamsMap()
        .put("serverId", serverId(serverId))
        .put("enabled", enabled);
    return Boolean.valueOf(con.post("Servers/setHotpatchingEnabled", params));
  }

  @Override
  public DiffResult compare(String appName, String version1, String version2, boolean diffList) {
    Map<String, Object> params = new ParamsMap(appName)
        .put("version1", version1)
        .put("version2", version2)
        .put("diffList", diffList);
    // The result is sent as the serialized object in Base64 text.
    String response = con.get("apps/compare", params);
    try {
      // Only the classes a diff result is made of are read, so the reply can't make this client
      // build objects of any other serializable class.
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(response))) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // Accepted names are DiffResultImpl, any class under the diff.result package, Enum,
          // ArrayList and Arrays$ArrayList, optionally as object arrays, such as
          // "[Lcom.talnolio.liverebel.diff.result.X;". Any other class name is refused.
          if (!desc.getName().matches("(\\[+L)?(com\\.talnolio\\.liverebel\\.(api\\.impl\\.DiffResultImpl|diff\\.result\\..+)"
              + "|java\\.lang\\.Enum|java\\.util\\.(ArrayList|Arrays\\$ArrayList));?")) {
            throw new InvalidClassException(desc.getName(), "not part of a diff result");
          }
          return super.resolveClass(desc);
        }
      };
      // Every failure here, including bad Base64, a refused class or a reply that is not a
      // DiffResult, becomes a ParseException carrying the raw response.
      return (DiffResult) in.readObject();
    } catch (Exception e) {
      throw new ParseException(response, e.toString());
    }
  }

  @Override
  public boolean registerAsFailover(String commandCenterUrl, int syncIntervalMinutes, String user) {
    // Each failover call builds a new FailoverOperationsImpl and delegates to it.
    return failoverOperations().registerAsFailover(commandCenterUrl, syncIntervalMinutes, user);
  }

  @Override
  public void syncWithFailover() {
    failoverOperations().syncWithFailover();
  }

  @Override
  public boolean checkPrimaryAlive() {
    return failoverOperations().checkPrimaryAlive();
  }

  @Override
  public Date getLastFailoverSyncTime() {
    return failoverOperations().getLastFailoverSyncTime();
  }

  @Override
  public ApplicationInfo startEditMode(String appName, String version) {
    // Starting edit or ninja mode sends no comment; the finishing calls pass the caller's comment.
    return editMode("apps/startEditMode", appName, version, null);
  }

  @Override
  public ApplicationInfo finishEditMode(String appName, String version, String comment) {
    return editMode("apps/finishEditMode", appName, version, comment);
  }

  @Override
  public ApplicationInfo enableNinjaMode(String appName, String version) {
    return editMode("apps/enableNinjaMode", appName, version, null);
  }

  @Override
  public ApplicationInfo finishNinjaUpdate(String appName, String version, String comment) {
    return editMode("apps/finishNinjaUpdate", appName, version, comment);
  }

  /**
   * An edit or ninja mode request; the answer is the application as it is then. An unknown version
   * is an IllegalArgumentException, a version held in the other mode a
   * ConcurrentModificationException (CommandCenter's contract).
   */
  private ApplicationInfo editMode(String uri, String appName, String version, String comment) {
    try {
      // ParamsMap's constructor holds the application and version, and the comment is added even
      // when it is null.
      String response = con.post(uri, new ParamsMap(appName, version).put("comment", comment));
      return new ApplicationInfoImpl(parser.parseJSONObject(response));
    } catch (NotFound e) {
      throw new IllegalArgumentException(e.getMessage());
    } catch (Conflict e) {
      throw new ConcurrentModificationException(e.getMessage());
    }
  }

  @Override
  public void addDatabaseConf(String confName, Long driverId, String jdbcUrl, String execServer) {
    // The older form: a configuration with one unnamed schema, as getDatabaseServerSchemaId(confName) finds it.
    if (execServer == null) {
      // The configuration is created first, then the schema; if the schema step fails, the
      // configuration already made stays in place.
      createStandaloneDatabaseConf(confName, driverId);
    } else {
      createProxyDatabaseConf(confName, driverId, execServer);
    }
    // A null schema name with confName as the target server, so the schema attaches to the
    // configuration just resolved by name.
    createDatabaseSchema((String) null, jdbcUrl, confName);
  }

  @Override
  public String createDatabaseProxy(DatabaseServerExecutionMode mode, String targetServerId) {
    // Same endpoint as createDatabaseProxyServer, but this sends an execution mode and a resolved
    // execution server instead of a group, and returns the id as text.
    Map<String, Object> params = new ParamsMap()
        .put("execMode", mode)
        .put("executionServer", serverId(targetServerId));
    String response = con.post("Servers/createDatabaseProxyServer", params);
    return parser.parseJSONObject(response).get("id").toString();
  }

  @Override
  public SchemaConfiguration updateDatabaseSchema(Long databaseSchemaId) {
    // No request is made; the returned object is bound to the connection and the schema id.
    return new SchemaConfigurationImpl(con, databaseSchemaId);
  }
}
