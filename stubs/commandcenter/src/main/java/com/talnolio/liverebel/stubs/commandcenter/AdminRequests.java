/*
 * STAND-IN for the Command Center server: its version and updates of it (packages uploaded
 * to it, prepared and activated at restart) and of the agents on its servers, edit and ninja modes
 * of application versions, LDAP domains and users, installer executions and the history of events
 * as CSV. Part of the stand-in described in CommandCenterStandIn; servers and applications are
 * those of State, tasks those of Deployments.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class AdminRequests implements State.Handler {

  /** A Command Center release the server holds. */
  static class Release {
    final String id;
    final long length;
    final Date releaseDate = new Date();

    Release(String id, long length) {
      this.id = id;
      this.length = length;
    }
  }

  static class Event {
    final Date time = new Date();
    final String text;

    Event(String text) {
      this.text = text;
    }
  }

  private final State state;
  String activeVersion = "2.7";
  String preparedVersion;
  final Map<String, Release> releases = new LinkedHashMap<String, Release>();
  /** LDAP domain name to its settings and users (Command Center user to LDAP user) */
  final Map<String, Map<String, String>> ldapDomains = new LinkedHashMap<String, Map<String, String>>();
  final Map<String, Map<String, String>> ldapUsers = new LinkedHashMap<String, Map<String, String>>();
  /** installer execution id to the server the agent installer ran on */
  final Map<Long, Long> installerExecutions = new LinkedHashMap<Long, Long>();
  final List<Event> events = new ArrayList<Event>();

  AdminRequests(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    String path = req.path;
    if (path.equals("about/getVersion")) {
      return State.ok(activeVersion);
    }
    if (path.equals("CenterUpdate")) {
      return State.ok(info());
    }
    if (path.equals("CenterUpdate/upload")) {
      return State.ok(upload(req.files.get("file")));
    }
    if (path.equals("CenterUpdate/download")) {
      // no release site can be reached from here: only a release the server already holds is there
      return State.ok(toJson(release(req.required("id"))));
    }
    if (path.equals("CenterUpdate/remove")) {
      Release r = release(req.required("id"));
      if (r.id.equals(preparedVersion)) {
        throw new Reply(409, "Version " + r.id + " is prepared for the next restart");
      }
      releases.remove(r.id);
      return State.ok("true");
    }
    if (path.equals("CenterUpdate/update")) {
      preparedVersion = release(req.required("id")).id;
      event("Command Center update to " + preparedVersion + " prepared" + (Boolean.parseBoolean(req.param("disableAgentUpdate"))
          ? ", agents not updated" : ""));
      return State.ok("true");
    }
    if (path.equals("CenterUpdate/restart")) {
      if (preparedVersion != null) {
        event("Command Center updated from " + activeVersion + " to " + preparedVersion);
        activeVersion = preparedVersion;
        preparedVersion = null;
      }
      event("Command Center restarted");
      return State.ok("true");
    }
    if (path.equals("CenterUpdate/updateAgents") || path.equals("CenterUpdate/updateAgentsRolling")) {
      return State.ok(updateAgents(req, path.endsWith("Rolling")));
    }
    if (p.length == 2 && p[0].equals("apps") && p[1].matches("startEditMode|enableNinjaMode|finishEditMode|finishNinjaUpdate")) {
      return State.ok(state.toJson(editMode(p[1], req)));
    }
    if (path.equals("Users/createLdapDomain")) {
      String name = req.required("name");
      if (ldapDomains.containsKey(name)) {
        throw new Reply(409, "LDAP domain " + name + " already exists");
      }
      Map<String, String> settings = new LinkedHashMap<String, String>();
      for (String key : new String[] {"host", "port", "secure", "managerDn", "userBase", "userIdField"}) {
        settings.put(key, req.param(key));
      }
      ldapDomains.put(name, settings);
      ldapUsers.put(name, new LinkedHashMap<String, String>());
      event("LDAP domain " + name + " created (" + settings.get("host") + ":" + settings.get("port") + ")");
      return State.ok("true");
    }
    if (path.equals("Users/addLdapUser")) {
      String domain = req.required("domainName");
      Map<String, String> users = ldapUsers.get(domain);
      if (users == null) {
        throw new Reply(404, "LDAP domain " + domain + " not found");
      }
      if (users.containsKey(req.required("username"))) {
        throw new Reply(409, "User " + req.param("username") + " already exists in LDAP domain " + domain);
      }
      users.put(req.param("username"), req.required("ldapUsername"));
      event("User " + req.param("username") + " added as " + req.param("ldapUsername") + " of LDAP domain " + domain);
      return State.ok("true");
    }
    if (path.equals("installers/json")) {
      JSONArray executions = new JSONArray();
      for (Long id : installerExecutions.keySet()) {
        JSONObject o = new JSONObject();
        o.put("id", id.toString());
        executions.add(o);
      }
      JSONObject result = new JSONObject();
      result.put("executions", executions);
      return State.ok(result);
    }
    if (path.equals("events/export")) {
      return State.ok(history(req.param("from"), req.param("to")));
    }
    return null;
  }

  private JSONObject info() {
    JSONObject o = new JSONObject();
    o.put("activeVersion", activeVersion);
    o.put("preparedVersion", preparedVersion);
    JSONArray versions = new JSONArray();
    for (Release r : releases.values()) {
      versions.add(toJson(r));
    }
    o.put("versions", versions);
    return o;
  }

  /** A release package is an archive whose manifest names its version (Implementation-Version). */
  private JSONObject upload(byte[] file) {
    if (file == null) {
      throw new Reply(400, "No file uploaded");
    }
    String id = null;
    try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(file))) {
      Manifest manifest = in.getManifest();
      id = manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
    } catch (IOException e) {
      // not an archive
    }
    if (id == null) {
      throw new Reply(409, "Not a Command Center release: no Implementation-Version in its manifest");
    }
    if (releases.containsKey(id) || id.equals(activeVersion)) {
      throw new Reply(409, "Version " + id + " already exists");
    }
    Release r = new Release(id, file.length);
    releases.put(id, r);
    event("Command Center release " + id + " uploaded");
    return toJson(r);
  }

  private Release release(String id) {
    Release r = releases.get(id);
    if (r == null) {
      throw new Reply(404, "Command Center version " + id + " not found");
    }
    return r;
  }

  private JSONObject toJson(Release r) {
    JSONObject o = new JSONObject();
    o.put("id", r.id);
    o.put("downloaded", true);
    o.put("snapshot", r.id.endsWith("-SNAPSHOT"));
    o.put("length", r.length);
    o.put("releaseDate", r.releaseDate.getTime());
    return o;
  }

  /**
   * Brings the agents of the servers named (all when none are) to the Command Center's version, as
   * one task; each agent's installer run is an installer execution. Rolling takes one server at a
   * time, waiting up to the timeout for each.
   */
  private JSONObject updateAgents(Request req, boolean rolling) {
    Set<Server> servers = new LinkedHashSet<Server>();
    for (String id : req.params("serverIds")) {
      servers.add(state.server(id));
    }
    if (servers.isEmpty()) {
      servers.addAll(state.servers.values());
    }
    Deployments.Task task = new Deployments.Task((long) state.deployments.tasks.size() + 1);
    for (Server s : servers) {
      long execution = installerExecutions.size() + 1;
      installerExecutions.put(execution, s.id);
      task.log.add("Agent on " + s.name + " updated from " + s.agentVersion + " to " + activeVersion
          + (rolling ? " (rolling, timeout " + req.param("timeoutSeconds") + " s)" : "") + ", installer execution " + execution);
      s.agentVersion = activeVersion;
    }
    task.finished = true;
    state.deployments.tasks.put(task.id, task);
    event("Agents updated on " + servers.size() + " server(s) in task " + task.id);
    return Deployments.toJson(task);
  }

  /**
   * Edit and ninja modes of an application version: a version is in one mode at a time; finishing
   * takes it out of its mode, reloads it where it is active and records the comment.
   */
  private App editMode(String action, Request req) {
    App app = state.app(req.required("applicationId"));
    String version = state.version(app, req.required("versionId")).id;
    String mode = action.startsWith("start") || action.startsWith("finishEdit") ? "edit" : "ninja";
    String current = app.modes.get(version);
    if (current != null && !current.equals(mode)) {
      throw new Reply(409, "Version " + version + " of " + app.id + " is in " + current + " mode");
    }
    if (action.startsWith("finish")) {
      if (current == null) {
        throw new Reply(404, "Version " + version + " of " + app.id + " is not in " + mode + " mode");
      }
      app.modes.remove(version);
      List<String> reloaded = new ArrayList<String>();
      for (Map.Entry<Long, String> e : app.active.entrySet()) {
        if (e.getValue().equals(version)) {
          reloaded.add(state.servers.get(e.getKey()).name);
        }
      }
      event("Finished " + mode + " mode of " + app.id + " " + version + " (reloaded on " + reloaded + "): " + req.param("comment"));
    } else {
      app.modes.put(version, mode);
      event("Started " + mode + " mode of " + app.id + " " + version);
    }
    return app;
  }

  private void event(String text) {
    events.add(new Event(text));
  }

  /** The uploads of versions and the events recorded here between the times given (ms), oldest first. */
  private String history(String from, String to) {
    long start = from == null ? Long.MIN_VALUE : Long.parseLong(from);
    long end = to == null ? Long.MAX_VALUE : Long.parseLong(to);
    List<Event> all = new ArrayList<Event>();
    for (App app : state.apps.values()) {
      for (State.Version v : app.versions.values()) {
        Event e = new Event("Version " + v.id + " of " + app.id + " uploaded");
        e.time.setTime(v.addedOn.getTime());
        all.add(e);
      }
    }
    all.addAll(events);
    all.sort((a, b) -> a.time.compareTo(b.time));
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    StringBuilder csv = new StringBuilder("time,event\n");
    for (Event e : all) {
      if (e.time.getTime() >= start && e.time.getTime() <= end) {
        csv.append(df.format(e.time)).append(",\"").append(e.text.replace("\"", "\"\"")).append("\"\n");
      }
    }
    return csv.toString();
  }
}
