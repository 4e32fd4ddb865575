/*
 * Points at a schema in one of three forms: a schema id, or a schema name plus its server given
 * either by id or by name.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

public class SchemaRef {

  private Long id;
  private Long serverId;
  private String serverName;
  private String schemaName;

  /**
   * Each factory sets only its own fields and leaves the rest null, so readers must check which
   * getters are non-null.
   */
  public static SchemaRef fromId(Long schemaId) {
    SchemaRef ref = new SchemaRef();
    ref.id = schemaId;
    return ref;
  }

  public static SchemaRef fromName(Long serverId, String schemaName) {
    SchemaRef ref = new SchemaRef();
    ref.serverId = serverId;
    ref.schemaName = schemaName;
    return ref;
  }

  public static SchemaRef fromName(String serverName, String schemaName) {
    SchemaRef ref = new SchemaRef();
    ref.serverName = serverName;
    ref.schemaName = schemaName;
    return ref;
  }

  public Long getId() {
    return id;
  }

  public Long getServerId() {
    return serverId;
  }

  public String getServerName() {
    return serverName;
  }

  public String getName() {
    return schemaName;
  }
}
