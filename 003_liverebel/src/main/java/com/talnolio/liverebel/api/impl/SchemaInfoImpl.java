/*
 * Builds a schema description from one parsed JSON object, reading each field by key. The id, name
 * and JDBC URL are cast as they arrive, both server ids come as text and are parsed to Long, and
 * the mode string is resolved through DatabaseServerExecutionMode.forName.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.SchemaInfo;
import org.json.simple.JSONObject;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

public class SchemaInfoImpl implements SchemaInfo {
  private Long id;
  private final String name;
  private final Long dbServerId;
  private final String jdbcUrl;
  private final DatabaseServerExecutionMode mode;
  private final Long executionServerId;

  public SchemaInfoImpl(JSONObject obj) {
    // A direct cast, so a JSON number (a Long in json-simple) works, but a textual id would throw
    // ClassCastException.
    this.id = (Long) obj.get("id");
    this.name = (String) obj.get("name");
    // Long.valueOf on a missing key gets null and throws NumberFormatException, so construction
    // fails unless dbServerId is present as numeric text.
    this.dbServerId = Long.valueOf((String) obj.get("dbServerId"));
    this.jdbcUrl = (String) obj.get("jdbcUrl");
    this.mode = DatabaseServerExecutionMode.forName((String) obj.get("mode"));
    this.executionServerId = Long.valueOf((String) obj.get("executionServerId"));
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Long getDbServerId() {
    return dbServerId;
  }

  public String getJdbcUrl() {
    return jdbcUrl;
  }

  public DatabaseServerExecutionMode getExecutionMode() {
    return mode;
  }

  public Long getExecutionServerId() {
    return executionServerId;
  }
}
