package com.talnolio.liverebel.api.deployment.application.operation.factories;

/**
 * Makes operations of one kind on one application, bound to the same deployment.
 */
public interface OperationFactory<T> {
  T newOperation(String appId);
}
