package com.talnolio.liverebel.api;

/**
 * Failover operations; the client calls none yet.
 */
public interface FailoverOperations {
}
