/*
 * Abstract base that stores a subclass-supplied id and returns it from getId.
 */
package com.talnolio.liverebel.util.dto;

abstract public class BaseJsonDto implements JsonDto {

  final public String id;

  protected BaseJsonDto(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

}
