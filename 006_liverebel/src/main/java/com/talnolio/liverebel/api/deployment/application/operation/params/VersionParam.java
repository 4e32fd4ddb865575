/*
 * Sets the version id an operation uses, returning T for chaining.
 */
package com.talnolio.liverebel.api.deployment.application.operation.params;

public interface VersionParam<T> {
	T setVersionId(String version);
}
