/*
 * Holds a schema's name, the ids of its target server and database server and the database
 * server's name, passing the id to the base DTO.
 */
package com.talnolio.liverebel.util.dto;

public class SchemaJsonDto extends BaseJsonDto {

  public final String name;
  public final String targetServerId;
  public final String databaseServerId;
  public final String databaseServerName;

  public SchemaJsonDto(String id, String name, String targetServerId, String databaseServerId,
      String databaseServerName) {
    super(id);
    this.name = name;
    this.targetServerId = targetServerId;
    this.databaseServerId = databaseServerId;
    this.databaseServerName = databaseServerName;
  }
}
