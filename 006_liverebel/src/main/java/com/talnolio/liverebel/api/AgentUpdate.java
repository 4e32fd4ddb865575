/*
 * Builds an agent update: choose servers with on, optionally enable rolling update and a timeout
 * in seconds, then execute returns a TaskResult.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.deployment.task.TaskResult;

import java.util.Collection;

/**
 * Builder of an agent update on servers.
 */
public interface AgentUpdate {
  AgentUpdate on(String serverId);

  AgentUpdate on(Collection<String> serverIds);

  AgentUpdate enableRollingUpdate();

  AgentUpdate setTimeout(int seconds);

  TaskResult execute();
}
