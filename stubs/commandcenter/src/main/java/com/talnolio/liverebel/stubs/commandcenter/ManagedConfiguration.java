/*
 * STAND-IN for the Command Center server: the managed configuration repository. Properties are kept
 * per scope directory (ConfScope.scopeDirName; a group's files under its id, the ungrouped servers'
 * under "ungrouped") in the properties file that ConfigurationContexts names for the scope. A value
 * asked for a server is looked up in the server's file, then its group and the group's ancestors
 * (or the ungrouped servers), then global; the answer says in which scope it was found. Part of the
 * stand-in described in CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.Group;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;
import com.talnolio.liverebel.util.managedconf.api.ConfScope;
import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.simple.JSONObject;

class ManagedConfiguration implements State.Handler {

  /** One scope to look in: the file's path in the repository and the name the answer gives as source. */
  private static class Scope {
    final ConfScope confScope;
    final String dir;
    final String source;

    Scope(ConfScope confScope, String dir, String source) {
      this.confScope = confScope;
      this.dir = dir;
      this.source = source;
    }

    String file(ConfigurationContexts context) {
      return dir + "/" + context.fileName(confScope, source);
    }
  }

  private final State state;
  /** path in the repository to the properties in it */
  final Map<String, Properties> files = new LinkedHashMap<String, Properties>();

  ManagedConfiguration(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    if (!req.path.equals("managedconf/setProperty") && !req.path.equals("managedconf/getProperty")) {
      return null;
    }
    String propName = req.required("propName");
    ConfigurationContexts context = ConfigurationContexts.valueOf(req.required("context"));
    List<Scope> scopes;
    try {
      scopes = scopes(ConfScope.valueOf(req.required("confScope")), req.param("scopeName"),
          Boolean.parseBoolean(req.param("scopeNameIsGroupId")));
    } catch (Reply notFound) {
      JSONObject error = new JSONObject();
      error.put("status", "ERROR");
      error.put("message", notFound.body);
      return State.ok(error);
    }
    JSONObject result = new JSONObject();
    if (req.path.equals("managedconf/setProperty")) {
      String file = scopes.get(0).file(context);
      Properties props = files.get(file);
      if (props == null) {
        files.put(file, props = new Properties());
      }
      if (req.param("value") == null) {
        props.remove(propName);
      } else {
        props.setProperty(propName, req.param("value"));
      }
      result.put("status", "OK");
      return State.ok(result);
    }
    result.put("name", propName);
    for (Scope scope : scopes) {
      Properties props = files.get(scope.file(context));
      String name = props == null ? null : matching(props, propName);
      if (name != null) {
        result.put("name", name);
        result.put("value", props.getProperty(name));
        result.put("confScope", scope.confScope.name());
        result.put("source", scope.source);
        break;
      }
    }
    return State.ok(result);
  }

  /** The first property whose name is the one asked or matches it as a regular expression. */
  private static String matching(Properties props, String regex) {
    if (props.containsKey(regex)) {
      return regex;
    }
    for (String name : props.stringPropertyNames()) {
      if (name.matches(regex)) {
        return name;
      }
    }
    return null;
  }

  /** The scope named and those its values fall back to, nearest first. */
  private List<Scope> scopes(ConfScope confScope, String scopeName, boolean scopeNameIsGroupId) {
    List<Scope> result = new ArrayList<Scope>();
    Long groupId = null;
    if (confScope == ConfScope.SERVERS) {
      Server s = state.server(scopeName);
      result.add(new Scope(ConfScope.SERVERS, ConfScope.SERVERS.scopeDirName, s.name));
      for (Group g : state.groups.values()) {
        if (g.serverIds.contains(s.id)) {
          groupId = g.id;
        }
      }
    } else if (confScope == ConfScope.SERVER_GROUPS && scopeName != null) {
      Group g = state.group(scopeName);
      if (scopeNameIsGroupId && !g.id.toString().equals(scopeName)) {
        throw new Reply(404, "Server group with id " + scopeName + " not found");
      }
      groupId = g.id;
    }
    if (confScope != ConfScope.GLOBAL) {
      if (groupId == null) {
        result.add(new Scope(ConfScope.SERVER_GROUPS, ConfScope.SERVER_GROUPS.scopeDirName + "/ungrouped", null));
      }
      for (Long id = groupId; id != null; id = state.groups.get(id).parentId) {
        Group g = state.groups.get(id);
        result.add(new Scope(ConfScope.SERVER_GROUPS, ConfScope.SERVER_GROUPS.scopeDirName + "/" + g.id, g.name));
      }
    }
    result.add(new Scope(ConfScope.GLOBAL, ConfScope.GLOBAL.scopeDirName, null));
    return result;
  }
}
