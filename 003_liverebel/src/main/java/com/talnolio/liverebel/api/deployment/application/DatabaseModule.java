package com.talnolio.liverebel.api.deployment.application;

/**
 * Modules whose getType is DATABASE_MODULE are cast to this interface in ApplicationImpl.
 */
public interface DatabaseModule extends Module {

	/**
	 * The schema targeted by the module.
	 */
	Schema getSchema();

	/**
	 * When using schema mapping this is the schema name used by the underlying application.
	 */
	String getDefaultSchemaName();
}
