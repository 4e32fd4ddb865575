/*
 * Builds and sends a request that updates agents on chosen servers. The request is configured
 * fluently: on picks the servers, enableRollingUpdate switches the endpoint, and setTimeout sets
 * an optional limit. execute then sends a PUT with these settings, which stay on the instance, so
 * calling execute again repeats the same request. A non-empty response is deserialized into task
 * info and wrapped as a TaskResult.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.AgentUpdate;
import com.talnolio.liverebel.api.deployment.preparedaction.UpdateInfoDeserializer;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.deployment.task.TaskResults;
import com.talnolio.liverebel.api.update.TaskInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgentUpdateImpl extends BaseApiImpl implements AgentUpdate {

  private Collection<String> serverIds;
  private boolean useRollingUpdate;
  /**
   * Boxed so that null means no timeout was set, in which case timeoutSeconds is left out of the
   * request.
   */
  private Integer timeoutSeconds;
  private final UpdateInfoDeserializer updateInfoDeserializer;

  public AgentUpdateImpl(RestConnection con, JsonParser parser, GsonParser gsonParser) {
    super(con, parser);
    updateInfoDeserializer = new UpdateInfoDeserializer(gsonParser);
  }

  @Override
  public AgentUpdate on(String serverId) {
    // Replaces any earlier selection rather than adding to it; Arrays.asList gives a fixed-size
    // one-element list.
    this.serverIds = Arrays.asList(serverId);
    return this;
  }

  @Override
  public AgentUpdate on(Collection<String> serverIds) {
    this.serverIds = serverIds;
    return this;
  }

  @Override
  public AgentUpdate enableRollingUpdate() {
    useRollingUpdate = true;
    return this;
  }

  @Override
  public AgentUpdate setTimeout(int seconds) {
    timeoutSeconds = seconds;
    return this;
  }

  @Override
  public TaskResult execute() {
    // LinkedHashMap keeps serverIds ahead of timeoutSeconds in the parameters sent.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("serverIds", serverIds);
    String url;
    if (useRollingUpdate) {
      url = "CenterUpdate/updateAgentsRolling";
      // the timeout only applies to rolling updates
      if (timeoutSeconds != null) {
        params.put("timeoutSeconds", timeoutSeconds);
      }
    } else {
      url = "CenterUpdate/updateAgents";
    }
    String response = con.put(url, params);
    // An empty body yields null instead of a TaskResult, so callers of execute must check for
    // null.
    if (response.isEmpty()) {
      return null;
    }
    TaskInfo taskInfo = updateInfoDeserializer.getUpdateInfo(response);
    return TaskResults.newTaskResult(taskInfo);
  }
}
