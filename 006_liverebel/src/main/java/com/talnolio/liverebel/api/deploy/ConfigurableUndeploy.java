/*
 * Undeploy builder whose every setter returns the builder itself, so target servers, groups,
 * script settings, proxy target and schema ids chain before the inherited PreparedUndeploy steps.
 */
package com.talnolio.liverebel.api.deploy;

import java.io.File;
import java.util.Collection;

/**
 * Builder of an application undeploy; nothing is sent before execute().
 */
public interface ConfigurableUndeploy extends PreparedUndeploy {
	/**
	 * Servers are given as string ids; groups are given by name.
	 */
	ConfigurableUndeploy on(String serverId);

	ConfigurableUndeploy on(Collection<String> serverIds);

	ConfigurableUndeploy onGroup(String groupName);

	ConfigurableUndeploy onGroups(Collection<String> groupNames);

	/**
	 * Shorthand next to the boolean form below.
	 */
	ConfigurableUndeploy disableScriptExecution();

	ConfigurableUndeploy disableScriptExecution(boolean disable);

	ConfigurableUndeploy setScriptExecutionDescription(File scriptDescription);

	ConfigurableUndeploy setScriptEntriesArchive(File scriptEntriesArchive);

	ConfigurableUndeploy setProxyTargetServerId(String id);

	ConfigurableUndeploy setSchemaIds(Collection<Long> schemaIds);
}
