/*
 * STAND-IN for the Command Center server: moving applications between named deployments
 * (Deployments/modifyDeployment, as the deployment API's move and modify send it). Part of the
 * stand-in described in CommandCenterStandIn; the deployments are those of Deployments.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

class DeploymentChanges implements State.Handler {

  private final State state;

  DeploymentChanges(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    if (!req.path.equals("Deployments/modifyDeployment")) {
      return null;
    }
    Object json = JSONValue.parse(req.required("json"));
    List<Runnable> moves = new ArrayList<Runnable>();
    if (json instanceof JSONArray) {
      // modify: one entry per application, with the ids of the servers that change deployment
      for (Object o : (JSONArray) json) {
        JSONObject op = (JSONObject) o;
        moves.add(move((String) op.get("sourceDeploymentName"), (String) op.get("targetDeploymentName"),
            (String) op.get("appId"), false, (List<?>) op.get("serverIds"), null, (List<?>) op.get("schemaIds")));
      }
    } else {
      // move: the applications of one deployment, each with its servers, groups or all servers
      JSONObject dto = (JSONObject) json;
      for (Object o : (JSONArray) dto.get("apps")) {
        JSONObject app = (JSONObject) o;
        moves.add(move((String) dto.get("sourceDeploymentName"), (String) dto.get("targetDeploymentName"),
            (String) app.get("appId"), Boolean.TRUE.equals(app.get("selectAllServers")), (List<?>) app.get("servers"),
            (List<?>) app.get("groups"), (List<?>) app.get("schemaIds")));
      }
    }
    // all are checked before any is made
    for (Runnable move : moves) {
      move.run();
    }
    return State.ok("true");
  }

  /**
   * Checks one application's move and returns it, to be made once all are checked. An application
   * is in one deployment only, so the servers chosen must be all those it is deployed on.
   */
  private Runnable move(String source, String target, final String appId, boolean all, List<?> serverIds, List<?> groups,
      List<?> schemaIds) {
    final Set<String> from = state.deployments.deployment(source, false);
    final Set<String> to = state.deployments.deployment(target, false);
    App app = state.app(appId);
    if (!from.contains(appId)) {
      throw conflict("Deployment " + source + " does not contain application " + appId);
    }
    if (schemaIds != null && !app.schemaIds.containsAll(schemaIds)) {
      throw conflict("Deployment " + source + " has no schemas " + schemaIds + " of application " + appId);
    }
    Set<Long> chosen = new LinkedHashSet<Long>();
    if (all) {
      chosen.addAll(app.active.keySet());
    }
    for (Object id : serverIds == null ? new ArrayList<Object>() : serverIds) {
      chosen.add(state.server(id.toString()).id);
    }
    for (Object group : groups == null ? new ArrayList<Object>() : groups) {
      for (Server s : state.groupServers(group.toString())) {
        chosen.add(s.id);
      }
    }
    if (!app.active.keySet().containsAll(chosen)) {
      chosen.removeAll(app.active.keySet());
      throw conflict("Application " + appId + " is not deployed on servers " + names(chosen));
    }
    if (!chosen.containsAll(app.active.keySet())) {
      Set<Long> left = new LinkedHashSet<Long>(app.active.keySet());
      left.removeAll(chosen);
      throw conflict("Application " + appId + " would stay in deployment " + source + " on servers " + names(left)
          + "; an application is in one deployment only");
    }
    return new Runnable() {
      @Override
      public void run() {
        from.remove(appId);
        to.add(appId);
      }
    };
  }

  private List<String> names(Collection<Long> serverIds) {
    List<String> result = new ArrayList<String>();
    for (Long id : serverIds) {
      result.add(state.servers.get(id).name);
    }
    return result;
  }

  /** A 409 in the server's conflict form ({"messages":{"error":...}}). */
  static Reply conflict(String error) {
    JSONObject messages = new JSONObject();
    messages.put("error", error);
    JSONObject body = new JSONObject();
    body.put("messages", messages);
    return new Reply(409, body.toJSONString());
  }
}
