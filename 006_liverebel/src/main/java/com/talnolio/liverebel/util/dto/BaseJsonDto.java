/*
 * Holds the final id for all subclasses; getId returns that field.
 */
package com.talnolio.liverebel.util.dto;

public abstract class BaseJsonDto implements JsonDto {

  public final String id;
  protected BaseJsonDto(String id) {
    this.id = id;
  }
  public String getId() {
    return id;
  }
}
