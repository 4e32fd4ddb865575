/*
 * Holds the settings shared by deploy and undeploy builders and the helpers that copy them onto a
 * server-side operation. Subclasses call the underscore setters from their chained interface
 * methods, then in execute pass the stored fields to selectServersAndGroups and setScriptParams.
 * The application and version ids are trimmed to null at construction, so blank input counts as
 * absent. Each setter replaces the previous value, so the last call wins.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.application.operation.params.CommonParams;
import com.talnolio.liverebel.api.deployment.application.operation.params.ServersParams;
import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.api.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AppOperation {
	protected final RestConnection con;
	protected final JsonParser parser;
	protected final DeploymentOperations deploymentOperations;
	protected final CCInternalOperations internalOperations;
	protected final String applicationId;
	protected final String versionId;
	
	/**
	 * Null means not chosen; when the server lookup yields no ids and groups are null,
	 * selectServersAndGroups selects all servers.
	 */
	protected Collection<String> serverIds;
	protected Collection<String> groupNames;
	/**
	 * Scripts run unless disabled, so the default is true.
	 */
	protected boolean executeScripts = true;
	protected File scriptDescriptionFile;
	protected File scriptEntriesArchive;
	protected String proxyTargetServerId;
	protected Collection<Long> schemaIds;

	public AppOperation(RestConnection con, JsonParser parser, String applicationId, 
				String versionId, DeploymentOperations deploymentOperations, CCInternalOperations iOps) {
		this.con = con;
		this.parser = parser;
		this.applicationId = StringUtils.trimToNull(applicationId);
		this.versionId = StringUtils.trimToNull(versionId);
		this.deploymentOperations = deploymentOperations;
		this.internalOperations = iOps;
	}

	public void _on(String serverId) {
		// Wraps a single id in a fixed-size list, replacing any earlier selection rather than
		// adding to it.
		serverIds = Arrays.asList(serverId);
	}

	public void _on(Collection<String> serverIds) {
		this.serverIds = serverIds;
	}

	public void _onGroup(String groupName) {
		groupNames = Arrays.asList(groupName);
	}

	public void _onGroups(Collection<String> groupNames) {
		this.groupNames = groupNames;
	}

	public void _disableScriptExecution() {
		_disableScriptExecution(true);
	}

	/**
	 * The flag is inverted: disable true stores executeScripts false, while disable false turns
	 * scripts back on after an earlier disable.
	 */
	public void _disableScriptExecution(boolean disable) {
		this.executeScripts = !disable;
	}

	public void _setScriptExecutionDescription(File scriptDescription) {
		scriptDescriptionFile = scriptDescription;
	}

	public void _setScriptEntriesArchive(File scriptEntriesArchive) {
		this.scriptEntriesArchive = scriptEntriesArchive;
	}

	public void _setProxyTargetServerId(String id) {
		proxyTargetServerId = id;
	}

	public void _setSchemaIds(Collection<Long> schemaIds) {
		this.schemaIds = schemaIds;
	}

	/**
	 * Disabling wins: if scripts are off, any description file or archive is ignored. The archive
	 * is passed only together with a description file, so an archive set without a description is
	 * never sent.
	 */
	protected static <T> void setScriptParams(CommonParams<T> params, boolean executeScripts, File scriptDescriptionFile, File scriptEntriesArchive) {
		if (!executeScripts) {
			params.disableScriptExecution();
		} else if (scriptDescriptionFile != null) {
			params.setScriptsDescriptionFile(scriptDescriptionFile);
			if (scriptEntriesArchive != null) {
				params.setScriptEntriesArchive(scriptEntriesArchive);
			}
			
		}
	}

	protected <T> SelectedServersInfo selectServersAndGroups(ServersParams<T> serverParams,
				Collection<String> serverIdsOrNames, Collection<String> groupNames) {
		
		SelectedServersInfo selectedServersInfo = new SelectedServersInfo();
		// Names and ids given by the caller are resolved to numeric server ids first.
		List<Long> serverIds = internalOperations.getServerIdsFromIdsOrNames(serverIdsOrNames);
		if (serverIds != null) {
			serverParams.selectServersById(serverIds);
			// Explicit servers and groups can be combined; groups are added alongside the resolved
			// ids.
			if (groupNames != null) {
				serverParams.selectServerGroupsByName(groupNames);
			}
			selectedServersInfo.selectedServerIds(serverIds);
		} else if (groupNames != null) {
			serverParams.selectServerGroupsByName(groupNames);
		} else {
			serverParams.selectAllServers();
			selectedServersInfo.selectedAllServers();
		}
		// Recorded for every branch, but selectedGroupNames keeps only a non-empty collection, so
		// an empty group list reads back as null.
		selectedServersInfo.selectedGroupNames(groupNames);
		return selectedServersInfo;
	}
	
	/**
	 * Reports which selection branch was taken so the static-content step can repeat it;
	 * selectedAll is true only when neither servers nor groups were given.
	 */
	public static class SelectedServersInfo {
		private List<Long> selectedServerIds;
		boolean selectedAll = false;
		private Collection<String> selectedGroupNames;

		public void selectedAllServers() {
			selectedAll = true;
		}
		public void selectedServerIds(List<Long> serverIds) {
			this.selectedServerIds = serverIds;
		}
		public void selectedGroupNames(Collection<String> groupNames) {
			if ((groupNames != null) && !groupNames.isEmpty()) {
				this.selectedGroupNames = groupNames;
			}
		}
		public boolean isSelectedAll() {
			return selectedAll;
		}
		public List<Long> getSelectedServerIds() {
			return selectedServerIds;
		}
		public Collection<String> getSelectedGroupNames() {
			return selectedGroupNames;
		}
	}
}
