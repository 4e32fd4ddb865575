package com.talnolio.liverebel.api;

/**
 * New settings for one existing database schema: the setters only keep the values, update() sends
 * those set in one request.
 */
public interface SchemaConfiguration {
  SchemaConfiguration setName(String schemaName);

  SchemaConfiguration setJdbcUrl(String jdbcUrl);

  void update();
}
