package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.SchemaConfiguration;

import java.util.Map;

/**
 * Holds new settings for one existing database schema and posts them when update() runs; values
 * not set are not sent and stay as they are.
 */
public class SchemaConfigurationImpl implements SchemaConfiguration {

  private final RestConnection con;
  private final Long databaseSchemaId;

  private String schemaName;
  private String jdbcUrl;

  public SchemaConfigurationImpl(RestConnection con, Long databaseSchemaId) {
    this.con = con;
    this.databaseSchemaId = databaseSchemaId;
  }

  @Override
  public SchemaConfiguration setName(String schemaName) {
    this.schemaName = schemaName;
    return this;
  }

  @Override
  public SchemaConfiguration setJdbcUrl(String jdbcUrl) {
    this.jdbcUrl = jdbcUrl;
    return this;
  }

  @Override
  public void update() {
    Map<String, Object> params = new ParamsMap()
        .put("schemaId", this.databaseSchemaId)
        .put("schemaName", this.schemaName)
        .put("jdbcUrl", this.jdbcUrl);
    this.con.post("Servers/updateDatabaseSchema", params);
  }
}
