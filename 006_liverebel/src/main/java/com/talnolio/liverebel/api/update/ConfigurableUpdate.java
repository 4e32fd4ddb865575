/*
 * Fluent settings for an update: each method returns a ConfigurableUpdate so calls can chain,
 * choosing target servers or groups, a timeout in minutes, offline, rolling or auto strategy,
 * script options, a proxy target server and schema IDs, on top of the inherited
 * PreparedPausableUpdate methods.
 */
package com.talnolio.liverebel.api.update;

import java.io.File;
import java.util.Collection;

public interface ConfigurableUpdate extends PreparedPausableUpdate {

    ConfigurableUpdate on(String serverId);

    ConfigurableUpdate on(Collection<String> serverIds);

    ConfigurableUpdate onGroup(String groupName);

    ConfigurableUpdate onGroups(Collection<String> groupNames);

    ConfigurableUpdate withTimeout(int minutes);

    ConfigurableUpdate enableOffline();

    ConfigurableUpdate enableRolling();

    ConfigurableUpdate disableScriptExecution();

    ConfigurableUpdate enableAutoStrategy(boolean useSingleWarOptimized);

    ConfigurableUpdate setScriptExecutionDescription(File scriptExecutionDescriptionFile);

    ConfigurableUpdate setScriptEntriesArchive(File scriptEntriesArchiveFile);

    ConfigurableUpdate setProxyTargetServerId(String serverId);

    ConfigurableUpdate setSchemaIds(Collection<Long> schemaIds);
}
