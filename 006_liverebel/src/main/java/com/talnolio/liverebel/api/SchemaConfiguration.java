package com.talnolio.liverebel.api;

/**
 * Changes of a database schema; the client calls none yet.
 */
public interface SchemaConfiguration {
}
