/*
 * Collects deployment settings through chained setters and, on execute, turns them into one deploy
 * operation sent to the deployment service, returning the task id. Server, group, script, proxy
 * and schema settings are stored by the AppOperation base class through its underscore methods,
 * while context path, virtual host, static-content path and destination file name are kept here.
 * Setters may be called in any order and any number of times; the last value wins, and nothing is
 * sent until execute runs. When a static-content path is set, execute also queries the command
 * center to find which selected servers are file servers.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.ServerGroupOperations;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.deploy.ConfigurableDeploy;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.application.DatabaseModule;
import com.talnolio.liverebel.api.deployment.application.Modules;
import com.talnolio.liverebel.api.deployment.application.operation.DeployOperation;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedCreate;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;
import com.talnolio.liverebel.api.impl.update.AppOperation;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeployImpl extends AppOperation implements ConfigurableDeploy {

	/**
	 * Settings kept only by this class. Each stays null unless its setter is called, and null
	 * values are passed to the operation unchanged, except fileServerDeploymentPath: when it is
	 * null the static-content module is skipped.
	 */
	private String ctxPath;
	private String virtualHostName;
	private String fileServerDeploymentPath;
	private String destFileName;
	/**
	 * Used only when a static-content path is set, to list servers and expand server groups.
	 */
	private CommandCenter commandCenter;

	public DeployImpl(RestConnection con, JsonParser parser, String applicationId, String versionId,
				DeploymentOperations deploymentOperations, CCInternalOperations internalOps, CommandCenter commandCenter) {
		super(con, parser, applicationId, versionId, deploymentOperations, internalOps);
		this.commandCenter = commandCenter;
	}

	@Override
	public ConfigurableDeploy on(String serverId) {
		_on(serverId);
		return this;
	}

	@Override
	public ConfigurableDeploy on(Collection<String> serverIds) {
		_on(serverIds);
		return this;
	}

	@Override
	public ConfigurableDeploy onGroup(String groupName) {
		_onGroup(groupName);
		return this;
	}

	@Override
	public ConfigurableDeploy onGroups(Collection<String> groupNames) {
		_onGroups(groupNames);
		return this;
	}

	@Override
	public ConfigurableDeploy disableScriptExecution() {
		_disableScriptExecution();
		return this;
	}

	@Override
	public ConfigurableDeploy disableScriptExecution(boolean disable) {
		_disableScriptExecution(disable);
		return this;
	}

	@Override
	public ConfigurableDeploy setScriptExecutionDescription(File scriptDescription) {
		_setScriptExecutionDescription(scriptDescription);
		return this;
	}

	@Override
	public ConfigurableDeploy setScriptEntriesArchive(File scriptEntriesArchive) {
		_setScriptEntriesArchive(scriptEntriesArchive);
		return this;
	}

	@Override
	public ConfigurableDeploy setProxyTargetServerId(String id) {
		_setProxyTargetServerId(id);
		return this;
	}

	@Override
	public ConfigurableDeploy setSchemaIds(Collection<Long> schemaIds) {
		_setSchemaIds(schemaIds);
		return this;
	}

	@Override
	public ConfigurableDeploy setContextPath(String ctxPath) {
		this.ctxPath = ctxPath;
		return this;
	}

	@Override
	public ConfigurableDeploy setVirtualHostName(String virtualHostName) {
		this.virtualHostName = virtualHostName;
		return this;
	}

	@Override
	public ConfigurableDeploy setFileServerDeploymentPath(String path) {
		fileServerDeploymentPath = path;
		return this;
	}

	@Override
	public ConfigurableDeploy setDestinationFileName(String destFileName) {
		this.destFileName = destFileName;
		return this;
	}

	@Override
	public Long execute() {
		// The create builder is opened for this application, filled by addDeployOperation, then
		// executed in one step; the returned task id identifies the deployment task.
		PreparedCreate deploymentCreator = deploymentOperations.startCreate(applicationId);
		addDeployOperation(deploymentCreator);

		CreateTaskResult result = deploymentCreator.execute();

		return result.getTaskId();
	}

	private void addDeployOperation(PreparedCreate deploymentCreator) {
		DeployOperation deploy = deploymentCreator.deploy(applicationId);
		deploy.setVersionId(versionId);

		// Server selection must run before the static-content step, because addStaticContentModule
		// relies on the returned SelectedServersInfo to know whether groups, explicit ids or all
		// servers were chosen.
		SelectedServersInfo selectServersAndGroups = selectServersAndGroups(deploy, serverIds, groupNames);
		setScriptParams(deploy, executeScripts, scriptDescriptionFile, scriptEntriesArchive);
		deploy.setVirtualHostName(virtualHostName);
		deploy.setContextPath(ctxPath);
		if (fileServerDeploymentPath != null) {
			addStaticContentModule(deploy, selectServersAndGroups);
		}
		deploy.setDestFileName(destFileName);
		deploy.setProxyTargetServerId(proxyTargetServerId);

		if (schemaIds != null) {
			// Each schema id becomes its own database module; an empty collection adds none, and a
			// null one skips the loop.
			for (Long schemaId : schemaIds) {
				DatabaseModule dbModule = Modules.newDatabaseModule(schemaId);
				deploy.addDatabaseModule(dbModule);
			}
		}

	}

	/**
	 * Group names take precedence: if any are recorded, each group is expanded and its file
	 * servers are collected, even when explicit server ids were also given. Otherwise explicit ids
	 * are looked up in the full server map, or, when all servers were selected, every file server
	 * is taken. The collected ids or names are then resolved to numeric ids for the module.
	 */
	private void addStaticContentModule(DeployOperation deploy, SelectedServersInfo selectServersAndGroups) {
		Set<String> selectedFileServers = new HashSet<String>();
		List<Long> selectedServerIds = selectServersAndGroups.getSelectedServerIds();
		Collection<String> selectedGroupNames = selectServersAndGroups.getSelectedGroupNames();
		String serversSelectionStrategy = null;
		if (selectedGroupNames != null) {
			serversSelectionStrategy = "server group names: " + selectedGroupNames;
			ServerGroupOperations serverGroupOperations = commandCenter.serverGroupOperations();
			for (String serverGroupName : selectedGroupNames) {
				List<ServerInfo> serversInGroup = serverGroupOperations.expandGroup(serverGroupName);
				addFileServerIds(serversInGroup, selectedFileServers);
			}
		} else {
			Map<String, ServerInfo> servers = new HashMap<String, ServerInfo>();
			for (ServerInfo serverInfo : commandCenter.getServers()) {
				servers.put(String.valueOf(serverInfo.getId()), serverInfo);
			}
			if (selectedServerIds != null) {
				serversSelectionStrategy = "server ids or names, corresponding server ids: " + selectedServerIds;
				// Explicit ids must exist in the server map; only those that are file servers
				// land in the set.
				for (Long selectedServerId : selectedServerIds) {
					// servers are keyed by their string ids
					ServerInfo serverInfo = servers.get(String.valueOf(selectedServerId));
					if (serverInfo == null) {
						throw new IllegalArgumentException("Didn't find server with id " + selectedServerId);
					}
					if (serverInfo.getType().isFile()) {
						selectedFileServers.add(String.valueOf(serverInfo.getId()));
					}
				}
			} else if (selectServersAndGroups.isSelectedAll()) {
				serversSelectionStrategy = "all servers";
				addFileServerIds(servers.values(), selectedFileServers);
			} else {
				// Reached only when no group names, no resolved server ids and no all-servers flag
				// were recorded.
				throw new IllegalStateException("Servers are not selected");
			}
		}
		// An empty set means none of the selected servers is a file server, for example a group
		// holding only application servers; the message names the selection method so the input
		// that produced it can be traced.
		if (selectedFileServers.isEmpty()) {
			throw new IllegalArgumentException("Didn't find any file servers from selected servers. Servers where "
				+ "selected based on " + serversSelectionStrategy);
		}
		if (selectedGroupNames == null && selectedServerIds == null) {
			deploy.addStaticContentModule(Modules.newStaticContentModuleForAllFileServers(fileServerDeploymentPath));
		} else {
			List<Long> selectedFileServerIds = internalOperations.getServerIdsFromIdsOrNames(selectedFileServers);
			deploy.addStaticContentModule(Modules.newStaticContentModule(fileServerDeploymentPath, selectedFileServerIds));
		}
	}
	private void addFileServerIds(Collection<ServerInfo> serverInfos, Set<String> serverIds) {
		for (ServerInfo serverInfo : serverInfos) {
			// Only servers whose type reports isFile are kept. The set drops duplicates when
			// groups overlap, so a server in two groups is counted once.
			if (serverInfo.getType().isFile()) {
				serverIds.add(String.valueOf(serverInfo.getId()));
			}
		}
	}

	@Override
	public String toString() {
		// Shows only the identity fields and the requested server ids; group names and other
		// settings are left out.
		return String.format("DeployImpl [applicationId=%s, versionId=%s, serverIds=%s]", applicationId, versionId, serverIds);
	}

}
