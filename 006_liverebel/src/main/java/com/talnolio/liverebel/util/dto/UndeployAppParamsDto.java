/*
 * Parameters for removing an application from its targets: the shared base fields plus a flag to
 * select all servers, all stored as passed and without checks.
 */
package com.talnolio.liverebel.util.dto;

import java.io.File;
import java.util.List;
import java.util.Set;

public class UndeployAppParamsDto extends AppParamsBaseDto {	
	public final boolean selectAllServers;

	public UndeployAppParamsDto(String appId, String deploymentName, boolean disableScripts, File scriptDescriptionFile, File scriptEntriesArchive,
			Set<String> serverIds, Set<String> serverGroupNames, List<Long> schemaIds, boolean selectAllServers,
			boolean disableDatabaseRollbacks) {
		// The argument order must match the base constructor exactly, since the two Set<String>
		// parameters could be swapped without a compile error.
		super(appId, deploymentName, disableScripts, scriptDescriptionFile, scriptEntriesArchive, serverIds, serverGroupNames, schemaIds, false, disableDatabaseRollbacks);
		this.selectAllServers = selectAllServers;
	}
}
