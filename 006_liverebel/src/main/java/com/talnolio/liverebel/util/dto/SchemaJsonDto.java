/*
 * Schema record that stores its id in BaseJsonDto, plus its name and the ids of its target and
 * database servers, exactly as given.
 */
package com.talnolio.liverebel.util.dto;

public class SchemaJsonDto extends BaseJsonDto {

  public final String name;
  public final String targetServerId;
  public final String databaseServerId;

  public SchemaJsonDto(String id, String name, String targetServerId, String databaseServerId) {
    super(id);
    this.name = name;
    this.targetServerId = targetServerId;
    this.databaseServerId = databaseServerId;
  }

}
