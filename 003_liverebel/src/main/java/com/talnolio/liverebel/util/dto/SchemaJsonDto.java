/*
 * Holds one schema's id and name plus the ids of its target server and its database server, all
 * set once in the constructor.
 */
package com.talnolio.liverebel.util.dto;

public class SchemaJsonDto extends BaseJsonDto {

  final public String name;
  final public String targetServerId;
  final public String databaseServerId;

  public SchemaJsonDto(String id, String name, String targetServerId, String databaseServerId) {
    super(id);
    this.name           = name;
    this.targetServerId = targetServerId;
    this.databaseServerId = databaseServerId;
  }
}
