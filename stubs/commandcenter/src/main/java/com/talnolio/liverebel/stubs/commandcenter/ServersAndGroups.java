/*
 * STAND-IN for the Command Center server: the requests on servers (rename, restart, reload, remove,
 * hotpatching, resync of application data) and on nested server groups. Part of the stand-in
 * described in CommandCenterStandIn; servers and groups are kept in State. A server is in at most
 * one group; a change that changes nothing is answered 409.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Group;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class ServersAndGroups implements State.Handler {

  private final State state;
  /** server id to the restarts and reloads it was sent, in order */
  final Map<Long, List<String>> events = new LinkedHashMap<Long, List<String>>();

  ServersAndGroups(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    String path = req.path;
    if (path.equals("Servers/rename")) {
      Server s = state.server(req.required("serverId"));
      String alias = req.required("alias");
      for (Server other : state.servers.values()) {
        if (other != s && other.name.equals(alias)) {
          throw new Reply(409, "Server name " + alias + " is already taken");
        }
      }
      s.name = alias;
      return State.ok(state.toJson(s));
    }
    if (p.length == 3 && p[0].equals("servers") && p[2].equals("restart")) {
      Server s = state.server(p[1]);
      boolean async = Boolean.parseBoolean(req.param("async"));
      event(s, async ? "restart scheduled" : "restarted");
      return State.ok(String.valueOf(!async));
    }
    if (path.equals("servers/reload")) {
      List<Server> targets = servers(req.params("serverIds"));
      for (Server s : targets) {
        if (!s.hotpatching) {
          throw new Reply(409, "Hotpatching is disabled on server " + s.name + ", no server was reloaded");
        }
      }
      for (Server s : targets) {
        event(s, "reloaded (" + req.param("updateMode") + ", " + req.param("timeoutSeconds") + " s)");
      }
      return State.ok(String.valueOf(targets.size()));
    }
    if (p.length == 2 && p[0].equals("servers") && req.method.equals("DELETE")) {
      Server s = state.server(p[1]);
      state.servers.remove(s.id);
      for (Group g : state.groups.values()) {
        g.serverIds.remove(s.id);
      }
      for (App app : state.apps.values()) {
        app.active.remove(s.id);
        app.contextPaths.remove(s.id);
      }
      return State.ok("true");
    }
    if (path.equals("Servers/setHotpatchingEnabled")) {
      Server s = state.server(req.required("serverId"));
      boolean enabled = Boolean.parseBoolean(req.required("enabled"));
      boolean changed = s.hotpatching != enabled;
      s.hotpatching = enabled;
      return State.ok(String.valueOf(changed));
    }
    if (path.equals("Servers/resyncApps")) {
      int count = 0;
      for (Server s : servers(req.params("serverIds"))) {
        for (App app : state.apps.values()) {
          if (app.active.containsKey(s.id)) {
            count++;
          }
        }
      }
      return State.ok(String.valueOf(count));
    }
    if (p.length == 2 && p[0].equals("ServerGroups")) {
      return group(req, p[1]);
    }
    return null;
  }

  private Reply group(Request req, String op) {
    if (op.equals("createGroup")) {
      String name = req.required("name");
      for (Group g : state.groups.values()) {
        if (g.name.equals(name)) {
          throw new Reply(409, "Server group " + name + " already exists");
        }
      }
      long id = 1;
      for (Long used : state.groups.keySet()) {
        id = Math.max(id, used + 1);
      }
      Group group = new Group(id, name);
      group.description = req.param("description");
      state.groups.put(group.id, group);
      moveServers(group, servers(req.params("serverIds")));
      return State.ok(toJson(group));
    }
    if (op.equals("add")) {
      Group group = state.group(req.required("name"));
      boolean changed = moveServers(group, servers(req.params("serverIds")));
      for (String childName : req.params("groupNames")) {
        Group child = state.group(childName);
        for (Long id = group.id; id != null; id = state.groups.get(id).parentId) {
          if (id.equals(child.id)) {
            throw new Reply(409, "Server group " + child.name + " can't be put inside itself");
          }
        }
        changed |= !group.id.equals(child.parentId);
        child.parentId = group.id;
      }
      return changed(changed, group);
    }
    if (op.equals("remove")) {
      boolean changed = false;
      for (Server s : servers(req.params("serverIds"))) {
        for (Group g : state.groups.values()) {
          changed |= g.serverIds.remove(s.id);
        }
      }
      for (String childName : req.params("groupNames")) {
        Group child = state.group(childName);
        changed |= child.parentId != null;
        child.parentId = null;
      }
      return changed(changed, null);
    }
    if (op.equals("index")) {
      String name = req.param("name");
      JSONArray result = new JSONArray();
      for (Group g : state.groups.values()) {
        if (name == null ? g.parentId == null : g.name.equals(name)) {
          result.add(toJson(g));
        }
      }
      return State.ok(result);
    }
    if (op.equals("getServerGroup")) {
      return State.ok(toJson(state.group(req.required("name"))));
    }
    if (op.equals("getGroupAncestorsIds")) {
      JSONArray result = new JSONArray();
      for (Long id = state.group(req.required("groupId")).parentId; id != null; id = state.groups.get(id).parentId) {
        result.add(id);
      }
      return State.ok(result);
    }
    if (op.equals("expand")) {
      JSONArray result = new JSONArray();
      for (Server s : state.groupServers(req.required("name"))) {
        result.add(state.toJson(s));
      }
      return State.ok(result);
    }
    if (op.equals("delete")) {
      Group group = state.group(req.required("name"));
      state.groups.remove(group.id);
      for (Group g : state.groups.values()) {
        if (group.id.equals(g.parentId)) {
          g.parentId = group.parentId;
        }
      }
      return State.ok("true");
    }
    return null;
  }

  private static Reply changed(boolean changed, Group group) {
    if (!changed) {
      throw new Reply(409, "Nothing changed");
    }
    return State.ok(group == null ? "true" : "{\"id\":" + group.id + "}");
  }

  /** Puts the servers into the group, out of any other; true if one moved. */
  private boolean moveServers(Group group, List<Server> servers) {
    boolean changed = false;
    for (Server s : servers) {
      for (Group g : state.groups.values()) {
        if (g != group) {
          g.serverIds.remove(s.id);
        }
      }
      changed |= group.serverIds.add(s.id);
    }
    return changed;
  }

  private List<Server> servers(List<String> idsOrNames) {
    List<Server> result = new ArrayList<Server>();
    for (String idOrName : idsOrNames) {
      result.add(state.server(idOrName));
    }
    return result;
  }

  private void event(Server s, String what) {
    List<String> list = events.get(s.id);
    if (list == null) {
      events.put(s.id, list = new ArrayList<String>());
    }
    list.add(what);
  }


  /** A group with its servers and, nested, its child groups. */
  JSONObject toJson(Group group) {
    JSONObject o = new JSONObject();
    o.put("id", group.id);
    o.put("name", group.name);
    o.put("description", group.description);
    JSONArray servers = new JSONArray();
    for (Long id : group.serverIds) {
      servers.add(state.toJson(state.servers.get(id)));
    }
    o.put("servers", servers);
    JSONArray children = new JSONArray();
    for (Group g : state.groups.values()) {
      if (group.id.equals(g.parentId)) {
        children.add(toJson(g));
      }
    }
    o.put("groups", children);
    return o;
  }
}
