/*
 * Contract for a builder that checks its choices and emits a DTO.
 */
package com.talnolio.liverebel.api.deployment.application.operation;

public interface Operation<T> {

  T toDto();

  void validate();
}
