/*
 * Carries a single error message string in a public final field.
 */
package com.talnolio.liverebel.util.dto;

public class ErrorDto {

  public final String error;

  public ErrorDto(String error) {
    this.error = error;
  }
}
