/*
 * Read-only view of a database schema, filled once from a JSON object's "id", "name", "serverId"
 * and "jdbcUrl" entries.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.SchemaInfo;
import org.json.simple.JSONObject;

public class SchemaInfoImpl implements SchemaInfo {

  private Long id;
  private final String name;
  private final String serverId;
  private final String jdbcUrl;


  /**
   * An absent key leaves its field null, and a value of the wrong JSON type fails its cast here.
   */
  public SchemaInfoImpl(JSONObject obj) {
    this.id = (Long) obj.get("id");
    this.name = (String) obj.get("name");
    this.serverId = (String) obj.get("serverId");
    this.jdbcUrl = (String) obj.get("jdbcUrl");
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getServerId() {
    return serverId;
  }

  @Override
  public String getJdbcUrl() {
    return jdbcUrl;
  }

}
