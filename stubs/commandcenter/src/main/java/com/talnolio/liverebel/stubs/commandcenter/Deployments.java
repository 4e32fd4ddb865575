/*
 * STAND-IN for the Command Center server: named deployments, deploy, update (activation) and undeploy
 * requests, and the tasks they run, with pause, resume and cancel. A deploy's schemas make the
 * application's database module until an undeploy names them. Part of the stand-in described in
 * CommandCenterStandIn; the state of applications and servers is in State.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.diff.DiffProvider;
import com.talnolio.liverebel.diff.result.DiffResult;
import com.talnolio.liverebel.diff.result.Level;
import com.talnolio.liverebel.difftool.DiffVersionImpl;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;
import com.talnolio.liverebel.util.LiveApplicationUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

class Deployments implements State.Handler {

  /** A task the server ran or holds paused; pending is what resuming it still has to do. */
  static class Task {
    final Long id;
    final List<String> log = new ArrayList<String>();
    boolean paused;
    boolean canceled;
    boolean finished;
    boolean errors;
    List<Runnable> pending = new ArrayList<Runnable>();

    Task(Long id) {
      this.id = id;
    }
  }

  private final State state;
  /** deployment name to the applications in it */
  final Map<String, Set<String>> deployments = new LinkedHashMap<String, Set<String>>();
  final Map<Long, Task> tasks = new LinkedHashMap<Long, Task>();

  Deployments(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    String path = req.path;
    if (path.equals("Deployments/getAllDeploymentNames")) {
      return State.ok(State.array(deployments.keySet()));
    }
    if (path.equals("Deployments/deploymentExists")) {
      return State.ok(String.valueOf(deployments.containsKey(req.required("name"))));
    }
    if (path.equals("Deployments/createEmptyDeployment")) {
      String name = (String) ((JSONObject) JSONValue.parse(req.required("json"))).get("name");
      deployment(name, true);
      return State.ok("true");
    }
    if (path.equals("Deployments/getDeploymentApps")) {
      JSONArray result = new JSONArray();
      for (String appId : deployment(req.required("deploymentName"), false)) {
        result.add(deploymentApp(state.app(appId)));
      }
      return State.ok(result);
    }
    if (path.equals("Deployments/getDeploymentOption")) {
      deployment(req.required("deploymentName"), false);
      JSONObject option = new JSONObject();
      option.put("chosenVirtualHost", "localhost");
      return State.ok(option);
    }
    if (path.equals("Deployments/removeDeployment")) {
      Set<String> apps = deployment(req.required("name"), false);
      if (!apps.isEmpty()) {
        throw new Reply(409, "Deployment " + req.param("name") + " still has applications " + apps);
      }
      deployments.remove(req.param("name"));
      return State.ok("true");
    }
    if (path.equals("Deployments/renameDeployment")) {
      Set<String> apps = deployment(req.required("deploymentName"), false);
      if (deployments.containsKey(req.required("name"))) {
        throw new Reply(409, "Deployment " + req.param("name") + " already exists");
      }
      deployments.remove(req.param("deploymentName"));
      deployments.put(req.param("name"), apps);
      return State.ok("true");
    }
    if (path.equals("Deploy/deployMany")) {
      return runTask(req, "deploy");
    }
    if (path.equals("Activation/activateMany")) {
      return runTask(req, "update");
    }
    if (path.equals("Undeploy/undeployMany")) {
      return runTask(req, "undeploy");
    }
    if (path.equals("activation/status")) {
      return State.ok(toJson(task(req.required("id"))));
    }
    if (path.equals("Activation/listPausedActivations")) {
      JSONArray ids = new JSONArray();
      for (Task t : tasks.values()) {
        if (t.paused) {
          ids.add(t.id);
        }
      }
      return State.ok(ids);
    }
    if (path.equals("activation/determineActivationStrategy")) {
      App app = state.app(req.required("appId"));
      return State.ok(strategy(app, req.required("verId"), Boolean.parseBoolean(req.param("ignoreWarnings")),
          targets(req.params("serverIds"), app)));
    }
    if (p.length == 3 && p[0].equals("updates")) {
      Task task = task(p[1]);
      if ((p[2].equals("proceed") || p[2].equals("cancel")) && !task.paused) {
        throw new Reply(409, "Update " + task.id + " is not paused");
      }
      if (p[2].equals("proceed")) {
        task.paused = false;
        task.log.add("Resumed");
        finish(task);
      } else if (p[2].equals("cancel")) {
        task.paused = false;
        task.canceled = true;
        task.finished = true;
        task.pending.clear();
        task.log.add("Canceled");
      } else if (!Arrays.asList("proceed", "cancel", "waitFor", "waitForPause").contains(p[2])) {
        return null;
      }
      return State.ok(toJson(task));
    }
    if (p.length == 3 && p[0].equals("tasks") && p[2].equals("log")) {
      JSONObject result = new JSONObject();
      result.put("log", State.array(task(p[1]).log));
      return State.ok(result);
    }
    return null;
  }

  /**
   * Runs the operations of one request (a JSON array of application operations) as one task. An
   * update marked to pause holds its changes until the task is resumed.
   */
  private Reply runTask(Request req, String kind) {
    Task task = new Task((long) tasks.size() + 1);
    for (Object o : (JSONArray) JSONValue.parse(req.required("json"))) {
      JSONObject op = (JSONObject) o;
      String appId = (String) op.get("appId");
      App app = state.app(appId);
      String deploymentName = op.get("deploymentName") == null ? appId : (String) op.get("deploymentName");
      List<Server> targets = targets(op, app);
      if (kind.equals("deploy")) {
        deploy(task, app, deploymentName, (String) op.get("verId"), (String) op.get("path"), targets,
            (List<?>) op.get("schemaIds"));
      } else if (kind.equals("update")) {
        update(task, app, deploymentName, op, targets);
      } else {
        undeploy(task, app, deploymentName, targets, (List<?>) op.get("schemaIds"));
      }
    }
    tasks.put(task.id, task);
    if (task.errors) {
      task.paused = false;
      task.pending.clear();
      task.finished = true;
    } else if (!task.paused) {
      finish(task);
    }
    return State.ok(toJson(task));
  }

  private void deploy(Task task, final App app, String deploymentName, final String versionId, final String path,
      final List<Server> targets, List<?> schemaIds) {
    state.version(app, versionId);
    for (Object id : schemaIds) {
      state.databases.schema(id.toString());
    }
    if (targets.isEmpty()) {
      throw new Reply(409, "No servers to deploy " + app.id + " to");
    }
    for (Map.Entry<String, Set<String>> d : deployments.entrySet()) {
      if (d.getValue().contains(app.id) && !d.getKey().equals(deploymentName)) {
        throw new Reply(409, "Application " + app.id + " is already in deployment " + d.getKey());
      }
    }
    deployment(deploymentName, true).add(app.id);
    for (Object id : schemaIds) {
      app.schemaIds.add((Long) id);
    }
    for (Server s : targets) {
      app.active.put(s.id, versionId);
      app.contextPaths.put(s.id, path == null ? "/" + LiveApplicationUtil.getDefaultContextPath(app.id) : path);
      task.log.add("Deployed " + app.id + " " + versionId + " on " + s.name);
    }
  }

  private void update(final Task task, final App app, String deploymentName, JSONObject op, final List<Server> targets) {
    final String versionId = (String) op.get("verId");
    state.version(app, versionId);
    if (!deployment(deploymentName, false).contains(app.id)) {
      throw new Reply(409, "Deployment " + deploymentName + " does not contain " + app.id);
    }
    JSONObject mode = (JSONObject) op.get("mode");
    final String modeName = (mode == null ? null : (String) mode.get("name")) + ", timeout " + op.get("timeoutSeconds") + " s";
    if (mode != null && "HOTPATCH".equals(mode.get("name"))) {
      for (Server s : targets) {
        String error = hotpatchError(app, app.active.get(s.id), versionId, s);
        if (error != null) {
          task.errors = true;
          task.log.add(error);
        }
      }
      if (task.errors) {
        return;
      }
    }
    Runnable activate = new Runnable() {
      @Override
      public void run() {
        for (Server s : targets) {
          String from = app.active.put(s.id, versionId);
          task.log.add("Updated " + app.id + " from " + from + " to " + versionId + " on " + s.name + " (" + modeName + ")");
        }
      }
    };
    task.pending.add(activate);
    if (Boolean.TRUE.equals(op.get("pause"))) {
      task.paused = true;
      task.log.add("Paused before activating " + app.id + " " + versionId);
    }
  }

  private void undeploy(Task task, App app, String deploymentName, List<Server> targets, List<?> schemaIds) {
    Set<String> apps = deployment(deploymentName, false);
    for (Server s : targets) {
      if (app.active.remove(s.id) != null) {
        app.contextPaths.remove(s.id);
        task.log.add("Undeployed " + app.id + " from " + s.name);
      }
    }
    app.schemaIds.removeAll(schemaIds);
    if (app.active.isEmpty() && app.schemaIds.isEmpty()) {
      apps.remove(app.id);
    }
  }

  private void finish(Task task) {
    for (Runnable r : task.pending) {
      r.run();
    }
    task.pending.clear();
    task.finished = true;
  }

  /**
   * The servers an operation names (ids or names), those of its server groups, all servers when it
   * selects all, or else the servers the application is active on.
   */
  private List<Server> targets(JSONObject op, App app) {
    Set<Server> result = new LinkedHashSet<Server>();
    if (op.get("serverIds") != null) {
      for (Object id : (List<?>) op.get("serverIds")) {
        result.add(state.server(id.toString()));
      }
    }
    if (op.get("serverGroupNames") != null) {
      for (Object group : (List<?>) op.get("serverGroupNames")) {
        result.addAll(state.groupServers(group.toString()));
      }
    }
    if (result.isEmpty()) {
      if (Boolean.TRUE.equals(op.get("selectAllServers")) || app.active.isEmpty()) {
        result.addAll(state.servers.values());
      } else {
        for (Long id : app.active.keySet()) {
          result.add(state.servers.get(id));
        }
      }
    }
    return new ArrayList<Server>(result);
  }

  /** The servers named (ids or names), or else those the application is active on. */
  private List<Server> targets(List<String> serverIdsOrNames, App app) {
    JSONObject op = new JSONObject();
    op.put("serverIds", serverIdsOrNames.isEmpty() ? null : serverIdsOrNames);
    return targets(op, app);
  }

  /**
   * HOTPATCH when the classes of the active version and the new one are compatible (warnings allowed
   * when ignored) and every target server allows hotpatching, else ROLLING; an application active
   * nowhere is simply restarted (ROLLING).
   */
  private String strategy(App app, String versionId, boolean ignoreWarnings, List<Server> targets) {
    state.version(app, versionId);
    if (app.active.isEmpty()) {
      return "ROLLING";
    }
    for (Server s : targets) {
      if (!s.hotpatching) {
        return "ROLLING";
      }
    }
    Level level = compare(app, app.active.values().iterator().next(), versionId).getMaxLevel();
    boolean compatible = level == null || level.compareTo(Level.WARNING) < 0
        || (ignoreWarnings && level == Level.WARNING);
    return compatible ? "HOTPATCH" : "ROLLING";
  }

  /** Why a server can't take the version as a hotpatch, or null when it can. */
  private String hotpatchError(App app, String from, String versionId, Server s) {
    if (!s.hotpatching) {
      return "Hotpatching is disabled on " + s.name;
    }
    if (from == null || from.equals(versionId)) {
      return null;
    }
    if (compare(app, from, versionId).getMaxLevel() == Level.ERROR) {
      return "Can't hotpatch " + app.id + " from " + from + " to " + versionId + " on " + s.name
          + ": the changes are incompatible";
    }
    return null;
  }

  /** Compares two uploaded versions with the project's own diff engine. */
  DiffResult compare(App app, String from, String to) {
    File a = archive(app, from);
    File b = archive(app, to);
    try {
      return DiffProvider.process(new DiffVersionImpl(a), new DiffVersionImpl(b));
    } catch (IOException e) {
      throw new Reply(500, e.toString());
    } finally {
      a.delete();
      b.delete();
    }
  }

  private File archive(App app, String versionId) {
    State.Version v = state.version(app, versionId);
    return State.tmp(v.archive, v.archiveName);
  }

  Set<String> deployment(String name, boolean create) {
    Set<String> apps = deployments.get(name);
    if (apps == null) {
      if (!create) {
        throw new Reply(404, "Deployment " + name + " not found");
      }
      deployments.put(name, apps = new LinkedHashSet<String>());
    }
    return apps;
  }

  private Task task(String id) {
    Task task = tasks.get(Long.valueOf(id));
    if (task == null) {
      throw new Reply(404, "Task " + id + " not found");
    }
    return task;
  }

  private JSONObject deploymentApp(App app) {
    JSONObject o = new JSONObject();
    o.put("id", app.id);
    o.put("appId", app.id);
    String versionId = app.active.isEmpty() ? null : app.active.values().iterator().next();
    JSONObject version = new JSONObject();
    version.put("id", versionId);
    version.put("versionId", versionId);
    JSONArray modules = new JSONArray();
    if (!app.schemaIds.isEmpty()) {
      JSONArray schemas = new JSONArray();
      for (Long id : app.schemaIds) {
        JSONObject schema = new JSONObject();
        schema.put("id", id.toString());
        schemas.add(schema);
      }
      JSONObject module = new JSONObject();
      module.put("id", "database");
      module.put("name", "database");
      module.put("type", "DATABASE_MODULE");
      module.put("schemas", schemas);
      modules.add(module);
    }
    version.put("modules", modules);
    o.put("version", version);
    o.put("type", type(app, versionId));
    JSONArray servers = new JSONArray();
    for (Long id : app.active.keySet()) {
      Server s = state.servers.get(id);
      JSONObject so = new JSONObject();
      so.put("id", s.id.toString());
      so.put("name", s.name);
      so.put("type", "APPSERVER");
      so.put("isConnected", true);
      so.put("isDeploySupported", true);
      servers.add(so);
    }
    o.put("servers", servers);
    o.put("contextPath", app.contextPaths.isEmpty() ? null : app.contextPaths.values().iterator().next());
    return o;
  }

  private String type(App app, String versionId) {
    if (versionId == null) {
      return "WAR";
    }
    File f = archive(app, versionId);
    try {
      return LiveApplicationUtil.findApplicationType(f).name();
    } finally {
      f.delete();
    }
  }

  static JSONObject toJson(Task task) {
    JSONObject o = new JSONObject();
    o.put("id", task.id);
    StringBuilder log = new StringBuilder();
    for (String line : task.log) {
      log.append(line).append('\n');
    }
    o.put("log", log.toString());
    o.put("paused", task.paused);
    o.put("canceled", task.canceled);
    o.put("finished", task.finished);
    o.put("warnings", false);
    o.put("errors", task.errors);
    return o;
  }
}
