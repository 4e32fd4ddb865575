/*
 * Immutable parameters for activating an application version. The base class supplies the shared
 * targeting and script fields; this class adds the version id, the pause and downgrade flags, an
 * update mode and a timeout in seconds. All values are stored once, as passed, with no checks.
 */
package com.talnolio.liverebel.util.dto;

import java.io.File;
import java.util.List;
import java.util.Set;

public class ActivateAppParamsDto extends AppParamsBaseDto {
	public final String verId;
	public final boolean pause;
	public final boolean downgrade;
	public final UpdateModeJsonDto mode;
	public final int timeoutSeconds;
	public final Integer numberOfNodesAtATime;
	
	public ActivateAppParamsDto(String appId, String deploymentName, boolean disableScripts, File scriptDescriptionFile, File scriptEntriesArchive, 
			Set<String> serverIds, Set<String> groupNames, List<Long> schemaIds,
			String verId,boolean pause, boolean downgrade, UpdateModeJsonDto mode, int timeoutSeconds,
			boolean overrideDeploymentOrder, Integer numberOfNodesAtATime, boolean disableDatabaseRollbacks) {
		// The groupNames argument is stored as the base class's serverGroupNames.
		super (appId, deploymentName, disableScripts, scriptDescriptionFile, scriptEntriesArchive, serverIds, groupNames, schemaIds, overrideDeploymentOrder, disableDatabaseRollbacks);
		this.verId = verId;
		this.pause = pause;
		this.downgrade = downgrade;
		this.mode = mode;
		this.timeoutSeconds = timeoutSeconds;
		this.numberOfNodesAtATime = numberOfNodesAtATime;
	}
}
