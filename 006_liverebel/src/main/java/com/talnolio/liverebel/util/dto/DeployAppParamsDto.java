/*
 * Immutable parameters for deploying an application version. Beside the shared base fields it
 * carries the version id, two path values, a destination file name, a virtual host name and a flag
 * to select all servers. All values are stored as passed, without checks.
 */
package com.talnolio.liverebel.util.dto;

import java.io.File;
import java.util.List;
import java.util.Set;

public class DeployAppParamsDto extends AppParamsBaseDto {	
	public final String verId;
	public final String path;
	public final String filePath;
	public final String destFileName;
	public final String virtualHostName;	
	public final boolean selectAllServers;
	public final String defaultSchemaName;
	
	public DeployAppParamsDto(String appId, String deploymentName, boolean disableScripts, File scriptDescriptionFile,File scriptEntriesArchive,
			Set<String> serverIds, Set<String> groupNames, List<Long> schemaIds,
			String verId, String path, String filePath, String destFileName, 
			String virtualHostName, boolean selectAllServers,
			boolean overrideDeploymentOrder, String defaultSchemaName, boolean disableDatabaseRollbacks) {
		// groupNames becomes serverGroupNames in the base class. Keep the argument order exact:
		// the two Set<String> parameters would compile even if swapped.
		super (appId, deploymentName, disableScripts, scriptDescriptionFile, scriptEntriesArchive, serverIds, groupNames, schemaIds, overrideDeploymentOrder, disableDatabaseRollbacks);
		this.verId = verId;
		this.path = path;
		this.filePath = filePath;
		this.destFileName = destFileName;		
		this.virtualHostName = virtualHostName;
		this.selectAllServers = selectAllServers;
		this.defaultSchemaName = defaultSchemaName;
	}
}
