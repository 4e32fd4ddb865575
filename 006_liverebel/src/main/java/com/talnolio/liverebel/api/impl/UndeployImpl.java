/*
 * Collects undeploy settings through chained setters and, on execute, builds one undeploy
 * operation against the application's existing deployment, returning the task id. All settings
 * live in the AppOperation base class, and no version id is passed, so the base stores null for
 * it. Setters may be called in any order before execute, and the last call of each wins.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.CCInternalOperations;
import com.talnolio.liverebel.api.deploy.ConfigurableUndeploy;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.application.operation.UndeployOperation;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedUndeploy;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.impl.update.AppOperation;
import com.talnolio.liverebel.api.impl.update.UpdateImpl;

import java.io.File;
import java.util.Collection;

public class UndeployImpl extends AppOperation implements ConfigurableUndeploy {


	public UndeployImpl(RestConnection con, JsonParser parser, String applicationId,
				DeploymentOperations deploymentOperations, CCInternalOperations internalOps) {
		super(con, parser, applicationId, null, deploymentOperations, internalOps);
	}

	@Override
	public ConfigurableUndeploy on(String serverId) {
		_on(serverId);
		return this;
	}

	@Override
	public ConfigurableUndeploy on(Collection<String> serverIds) {
		_on(serverIds);
		return this;
	}

	@Override
	public ConfigurableUndeploy onGroup(String groupName) {
		_onGroup(groupName);
		return this;
	}

	@Override
	public ConfigurableUndeploy onGroups(Collection<String> groupNames) {
		_onGroups(groupNames);
		return this;
	}

	@Override
	public ConfigurableUndeploy disableScriptExecution() {
		_disableScriptExecution();
		return this;
	}

	@Override
	public ConfigurableUndeploy disableScriptExecution(boolean disable) {
		_disableScriptExecution(disable);
		return this;
	}

	@Override
	public ConfigurableUndeploy setScriptExecutionDescription(File scriptDescription) {
		_setScriptExecutionDescription(scriptDescription);
		return this;
	}

	@Override
	public ConfigurableUndeploy setScriptEntriesArchive(File scriptEntriesArchive) {
		_setScriptEntriesArchive(scriptEntriesArchive);
		return this;
	}

	@Override
	public ConfigurableUndeploy setProxyTargetServerId(String id) {
		_setProxyTargetServerId(id);
		return this;
	}

	@Override
	public ConfigurableUndeploy setSchemaIds(Collection<Long> schemaIds) {
		_setSchemaIds(schemaIds);
		return this;
	}

	@Override
	public Long execute() {
		// The existing deployment is fetched first because the undeploy builder is obtained from
		// it and it is also needed to check the schema ids.
		Deployment deployment = deploymentOperations.getDeployment(applicationId);
		PreparedUndeploy startUndeploy = deployment.startUndeploy();
		addAppToUndeploy(deployment, startUndeploy);

		TaskResult result = startUndeploy.execute();

		return result.getTaskId();
	}

	private void addAppToUndeploy(Deployment deployment, PreparedUndeploy startUndeploy) {
		UndeployOperation undeployOps = startUndeploy.undeploy(applicationId);

		// The returned selection info is not used here, unlike in deploy, because undeploy adds no
		// static-content module.
		selectServersAndGroups(undeployOps, serverIds, groupNames);
		setScriptParams(undeployOps, executeScripts, scriptDescriptionFile, scriptEntriesArchive);
		undeployOps.setProxyTargetServerId(proxyTargetServerId);

		// Schema ids are checked against the deployment before any database module removal is
		// requested.
		UpdateImpl.checkSchemaId(deployment, schemaIds);
		// Any non-null schema collection, even an empty one, triggers a single
		// removeDatabaseModule call; the ids themselves are not passed to the operation.
		if (schemaIds != null) {
			undeployOps.removeDatabaseModule();
		}
	}

	@Override
	public String toString() {
		return String.format("UndeployImpl [applicationId=%s, serverIds=%s]", applicationId, serverIds);
	}

}
