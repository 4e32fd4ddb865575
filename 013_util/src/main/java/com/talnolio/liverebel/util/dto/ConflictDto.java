/*
 * Wraps an ErrorDto under the field name messages.
 */
package com.talnolio.liverebel.util.dto;

public class ConflictDto {

  public final ErrorDto messages;

  public ConflictDto(ErrorDto messages) {
    this.messages = messages;
  }
}
