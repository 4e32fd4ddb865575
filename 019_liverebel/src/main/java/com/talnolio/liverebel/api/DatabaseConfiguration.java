/*
 * Holds new settings for one existing database configuration and sends them to the server in one
 * POST when update() runs. The setters only change local fields and return this for chaining, so
 * nothing is sent before update().
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.ParamsMap;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.util.Map;

public final class DatabaseConfiguration {

  private final RestConnection con;
  /**
   * Fixed at construction; identifies which configuration every update() call changes.
   */
  private final Long databaseConfigurationId;
  
  private Long databaseDriverId;
  private DatabaseServerExecutionMode execMode;
  private String executionServer;
  
  public DatabaseConfiguration(RestConnection con, Long databaseConfigurationId) {
    this.con = con;
    this.databaseConfigurationId = databaseConfigurationId;
  }
  
  public DatabaseConfiguration setDatabaseDriverId(Long databaseDriverId) {
    this.databaseDriverId = databaseDriverId;
    return this;
  }
  
  public DatabaseConfiguration setExecutionMode(DatabaseServerExecutionMode execMode) {
    this.execMode = execMode;
    return this;
  }
  
  public DatabaseConfiguration setExecutionServer(String executionServer) {
    this.executionServer = executionServer;
    return this;
  }
  
  /**
   * May be called more than once; each call posts all current field values again.
   */
  public void update() {
    Map<String, Object> params = new ParamsMap()
            .put("databaseConfigurationId", this.databaseConfigurationId)
            .put("databaseDriverId", this.databaseDriverId)
            .put("execMode", this.execMode)
            .put("executionServer", this.executionServer);
    this.con.post("Servers/updateDatabaseConfiguration", params);
  }
  
}
