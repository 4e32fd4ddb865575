/*
 * STAND-IN for the Command Center server: its state, kept in memory, and the answer to each request
 * the client code makes, computed from that state. Part of the stand-in described in
 * CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

class State {

  static class Server {
    final Long id;
    String name;
    String type = "APPSERVER";
    boolean hotpatching = true;
    String agentVersion = "2.7";

    Server(Long id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  static class Version {
    final String id;
    final byte[] archive;
    final String archiveName;
    final Date addedOn = new Date();
    String metadata;

    Version(String id, byte[] archive, String archiveName) {
      this.id = id;
      this.archive = archive;
      this.archiveName = archiveName;
    }
  }

  static class App {
    final String id;
    final Map<String, Version> versions = new LinkedHashMap<String, Version>();
    /** server id to the version active there */
    final Map<Long, String> active = new LinkedHashMap<Long, String>();
    final Map<Long, String> contextPaths = new LinkedHashMap<Long, String>();
    /** version id to the mode it is in: edit or ninja */
    final Map<String, String> modes = new LinkedHashMap<String, String>();
    /** the schemas of its database module */
    final Set<Long> schemaIds = new LinkedHashSet<Long>();

    App(String id) {
      this.id = id;
    }
  }

  static class Group {
    final Long id;
    String name;
    String description;
    Long parentId;
    final Set<Long> serverIds = new LinkedHashSet<Long>();

    Group(Long id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  final Map<Long, Server> servers = new LinkedHashMap<Long, Server>();
  final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
  final Map<String, App> apps = new LinkedHashMap<String, App>();
  final Deployments deployments = new Deployments(this);
  final Databases databases = new Databases(this);
  /** The requests of each further area, asked in turn; each answers null to a request not its own. */
  final List<Handler> handlers = new ArrayList<Handler>();
  String lastUserAgent;
  /** Where it listens, as https://host:port */
  String address;

  State(List<String> serverNames) {
    long id = 1;
    for (String name : serverNames) {
      servers.put(id, new Server(id, name));
      id++;
    }
    handlers.add(deployments);
    handlers.add(new ServersAndGroups(this));
    handlers.add(new ManagedConfiguration(this));
    handlers.add(databases);
    handlers.add(new Licensing());
    handlers.add(new DeploymentChanges(this));
    handlers.add(new VersionUploads(this));
    handlers.add(new AdminRequests(this));
    handlers.add(new VersionsAndFailover(this));
  }

  interface Handler {
    Reply answer(Request req, String[] path);
  }

  Reply answer(Request req) {
    lastUserAgent = req.userAgent;
    String[] p = req.path.split("/");
    String path = req.path;
    if (path.equals("about/checkAccess") || path.equals("help/isup")) {
      return ok("true");
    }
    if (path.equals("servers")) {
      JSONArray result = new JSONArray();
      for (Server s : servers.values()) {
        result.add(toJson(s));
      }
      return ok(result);
    }
    if (p.length == 3 && p[0].equals("servers") && p[2].equals("info")) {
      return ok(toJson(server(p[1])));
    }
    if (path.equals("apps/upload")) {
      return ok(upload(req.files.get("file"), req.param("originalArchiveName")));
    }
    if (path.equals("apps")) {
      JSONArray result = new JSONArray();
      for (App app : apps.values()) {
        result.add(toJson(app));
      }
      return ok(result);
    }
    if (p.length == 3 && p[0].equals("apps") && p[2].equals("versions")) {
      return ok(toJson(app(p[1])));
    }
    if (p.length == 4 && p[0].equals("apps") && p[3].equals("delete")) {
      App app = app(p[1]);
      version(app, p[2]);
      if (app.active.containsValue(p[2])) {
        throw new Reply(409, "Version " + p[2] + " of " + app.id + " is active and can't be removed");
      }
      app.versions.remove(p[2]);
      return ok("true");
    }
    if (path.equals("Applications/delete") && req.method.equals("DELETE")) {
      App app = app(req.required("applicationId"));
      if (!app.active.isEmpty()) {
        throw new Reply(409, "Application " + app.id + " is deployed and can't be removed");
      }
      apps.remove(app.id);
      return ok("true");
    }
    for (Handler handler : handlers) {
      Reply reply = handler.answer(req, p);
      if (reply != null) {
        return reply;
      }
    }
    throw new Reply(404, "No such page: " + req.method + " " + path);
  }

  private JSONObject upload(byte[] archive, String originalName) {
    if (archive == null) {
      throw new Reply(400, "No file uploaded");
    }
    LiveRebelXml xml = liveRebelXml(archive, originalName);
    if (xml == null || xml.getApplicationId() == null || xml.getVersionId() == null) {
      throw new Reply(409, "The archive " + originalName + " has no liverebel.xml with application and version");
    }
    App app = apps.get(xml.getApplicationId());
    if (app == null) {
      apps.put(xml.getApplicationId(), app = new App(xml.getApplicationId()));
    }
    return addVersion(app, xml.getVersionId(), archive, originalName);
  }

  /** Keeps a new version of the application, uploaded whole or rebuilt; the answer names it. */
  JSONObject addVersion(App app, String versionId, byte[] archive, String archiveName) {
    if (app.versions.containsKey(versionId)) {
      throw new Reply(409, "Version " + versionId + " of application " + app.id + " already exists");
    }
    app.versions.put(versionId, new Version(versionId, archive, archiveName));
    JSONObject result = new JSONObject();
    result.put("webAppId", app.id);
    result.put("version", versionId);
    return result;
  }

  /** Reads the archive's liverebel.xml as the project's own code finds it. */
  static LiveRebelXml liveRebelXml(byte[] archive, String name) {
    File tmp = tmp(archive, name);
    try {
      return LiveApplicationUtil.findLiveRebelXml(tmp);
    } finally {
      tmp.delete();
    }
  }

  /** A temporary file (the caller deletes it) holding the content, with the extension of the name (none: .zip). */
  static File tmp(byte[] content, String name) {
    try {
      File f = File.createTempFile("cc-", name == null ? ".zip" : name.replaceAll("^.*(\\.[^.]*)$", "$1"));
      Files.write(f.toPath(), content);
      return f;
    } catch (IOException e) {
      throw new Reply(500, e.toString());
    }
  }

  App app(String id) {
    App app = apps.get(id);
    if (app == null) {
      throw new Reply(404, "Application " + id + " not found");
    }
    return app;
  }

  Version version(App app, String versionId) {
    Version version = app.versions.get(versionId);
    if (version == null) {
      throw new Reply(404, "Version " + versionId + " of application " + app.id + " not found");
    }
    return version;
  }

  Server server(String idOrName) {
    for (Server s : servers.values()) {
      if (s.id.toString().equals(idOrName) || s.name.equals(idOrName) || ("jvm-" + s.name).equals(idOrName)) {
        return s;
      }
    }
    throw new Reply(404, "Server " + idOrName + " not found");
  }

  Group group(String idOrName) {
    for (Group g : groups.values()) {
      if (g.id.toString().equals(idOrName) || g.name.equals(idOrName)) {
        return g;
      }
    }
    throw new Reply(404, "Server group " + idOrName + " not found");
  }

  /** The servers of a group and of its child groups. */
  Set<Server> groupServers(String idOrName) {
    Group group = group(idOrName);
    Set<Server> result = new LinkedHashSet<Server>();
    for (Long id : group.serverIds) {
      result.add(servers.get(id));
    }
    for (Group child : groups.values()) {
      if (group.id.equals(child.parentId)) {
        result.addAll(groupServers(child.id.toString()));
      }
    }
    return result;
  }

  JSONObject toJson(Server s) {
    JSONObject o = new JSONObject();
    o.put("id", s.id);
    o.put("jvmId", "jvm-" + s.name);
    o.put("name", s.name);
    o.put("agentVersion", s.agentVersion);
    o.put("connected", true);
    o.put("daemonConnected", true);
    o.put("virtualHostsSupported", false);
    o.put("refreshed", true);
    o.put("defaultVirtualHostName", "localhost");
    o.put("virtualHostNames", array(Arrays.asList("localhost")));
    o.put("type", s.type);
    for (Group g : groups.values()) {
      if (g.serverIds.contains(s.id)) {
        o.put("parentGroupId", g.id);
      }
    }
    return o;
  }

  JSONObject toJson(App app) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
    JSONObject o = new JSONObject();
    o.put("webAppId", app.id);
    JSONArray versions = new JSONArray();
    for (Version v : app.versions.values()) {
      JSONObject vo = new JSONObject();
      vo.put("versionId", v.id);
      vo.put("addedOn", df.format(v.addedOn));
      versions.add(vo);
    }
    o.put("detailed-versions", versions);
    Set<String> activeVersions = new LinkedHashSet<String>(app.active.values());
    o.put("activeVersions", array(activeVersions));
    JSONArray locals = new JSONArray();
    for (Map.Entry<Long, String> e : app.active.entrySet()) {
      JSONObject local = new JSONObject();
      local.put("serverId", e.getKey());
      local.put("activeVersionId", e.getValue());
      local.put("editMode", app.modes.containsKey(e.getValue()));
      local.put("virtualHostNames", array(Arrays.asList("localhost")));
      String ctx = app.contextPaths.get(e.getKey());
      local.put("urls", array(Arrays.asList("http://" + servers.get(e.getKey()).name + ":8080" + (ctx == null ? "/" : ctx))));
      locals.add(local);
    }
    o.put("locals", locals);
    return o;
  }

  static JSONArray array(java.util.Collection<?> values) {
    JSONArray result = new JSONArray();
    result.addAll(values);
    return result;
  }

  static Reply ok(Object body) {
    return new Reply(200, body instanceof String ? (String) body : JSONValue.toJSONString(body));
  }
}
