/*
 * Adds database and static content modules to an operation; each call returns T so calls chain.
 */
package com.talnolio.liverebel.api.deployment.application.operation.params;

import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.StaticContentModule;

public interface ModuleParam<T> {
	T addDatabaseModule(DatabaseModule module);

	T addStaticContentModule(StaticContentModule module);
}
