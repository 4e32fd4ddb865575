package com.talnolio.liverebel.api;

/**
 * Agent token operations; the client calls none yet.
 */
public interface AgentTokenOperations {
}
