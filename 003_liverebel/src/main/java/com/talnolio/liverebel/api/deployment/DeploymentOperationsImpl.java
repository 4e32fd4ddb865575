/*
 * Handles deployments as a whole: listing, lookup, creation, deletion and renaming. Every
 * operation talks to the server through the HttpConnection and parses replies with the GsonParser,
 * while Deployment objects come from the DeploymentFactory. getDeployment, startCreate and rename
 * first ask the server whether a name exists, each check being its own request. delete gathers the
 * deployment's applications, queues an undeploy on all servers for each, with removal of any
 * database and static content modules, and only then executes the batch.
 */
package com.talnolio.liverebel.api.deployment;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.Module;
import com.talnolio.liverebel.api.deployment.application.Version;
import com.talnolio.liverebel.api.deployment.application.operation.UndeployOperation;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedActionsFactory;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedCreate;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedUndeploy;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.ParamsMap;
import org.apache.commons.lang.StringUtils;
import com.talnolio.liverebel.util.dto.ModuleJsonDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link DeploymentOperations}.
 */
final class DeploymentOperationsImpl implements DeploymentOperations {

	private final HttpConnection con;

	private final GsonParser parser;

	private final PreparedActionsFactory preparedActionsFactory;

	private final DeploymentFactory deploymentFactory;

	public DeploymentOperationsImpl(HttpConnection con, GsonParser parser, PreparedActionsFactory preparedActionsFactory, DeploymentFactory deploymentFactory) {
		this.con = con;
		this.parser = parser;
		this.preparedActionsFactory = preparedActionsFactory;
		this.deploymentFactory = deploymentFactory;
	}

	@Override
	public Map<String, Deployment> getDeployments() {
		String response = con.get("Deployments/getAllDeploymentNames");
		// A null parse gives an empty map; duplicate names collapse into a single entry.
		String[] deploymentNames = parser.fromJson(response, String[].class);
		if (deploymentNames != null) {
			Map<String, Deployment> result = new HashMap<String, Deployment>();
			for (String deploymentName : deploymentNames) {
				result.put(deploymentName, newDeployment(deploymentName));
			}
			return Collections.unmodifiableMap(result);
		}
		return Collections.emptyMap();
	}

	private Deployment newDeployment(String deploymentName) {
		return deploymentFactory.newDeployment(deploymentName);
	}

	private boolean deploymentExists(String name) {
		String response = con.post("Deployments/deploymentExists", new ParamsMap().put("name", name));
		// The reply is parsed as a JSON boolean, for example true when the name is taken.
		return parser.fromJson(response, boolean.class);
	}

	@Override
	public Deployment getDeployment(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}

		boolean deploymentExists = deploymentExists(name);
		if (!deploymentExists) {
			throw new IllegalArgumentException(String.format("Deployment with given name %s does not exist", name));
		}

		return newDeployment(name);
	}

	@Override
	public PreparedCreate startCreate(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		if (deploymentExists(name)) {
			throw new IllegalArgumentException(String.format("Deployment %s already exists", name));
		}

		// The Deployment object is made for a name the server does not yet know.
		return preparedActionsFactory.newCreate(newDeployment(name));
	}

	@Override
	public TaskResult delete(Deployment deployment) {
		// Passes false, so script execution is left enabled.
		return delete(deployment, false);
	}

	@Override
	public TaskResult delete(Deployment deployment, boolean disableScriptExecution) {
		if (deployment == null) {
			throw new IllegalArgumentException("deployment cannot be null");
		}

		// Applications are read once, and the undeploy is built from this snapshot.
		Map<String, Application> applicationMap = deployment.getApplications();

		PreparedUndeploy remove = deployment.startUndeploy();

		for (String appId : applicationMap.keySet()) {
			Application app = applicationMap.get(appId);

			UndeployOperation undeployOperation = remove.undeploy(appId);
			// Targets all servers for each application, so this method never undeploys from only
			// some of them.
			undeployOperation.selectAllServers();
			if (disableScriptExecution) {
				undeployOperation.disableScriptExecution();
			}

			Version version = app.getVersion();
			if (version == null) {
				// Thrown before execute, so a missing version abandons the whole delete and no
				// undeploy is run.
				throw new IllegalStateException("version cannot be null here");
			}

			List<Module> modules = version.getModules();

			if (modules != null) {
				// A version holding both module types requests both removals; other types add
				// nothing.
				for (Module module : modules) {
					if (module.getType() == ModuleJsonDto.ModuleType.DATABASE_MODULE) {
						undeployOperation.removeDatabaseModule();
					}
					if (module.getType() == ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE) {
						undeployOperation.removeStaticModule();
					}
				}
			}
		}

		return remove.execute();
	}

	@Override
	public void rename(Deployment deployment, String name) {
		if (deployment == null) {
			throw new IllegalArgumentException("Deployment cannot be null!");
		}
		// trimToNull turns null, an empty string or blank text such as "  " into null, so all
		// three are rejected.
		if (StringUtils.trimToNull(name) == null) {
			throw new IllegalArgumentException("Deployment name cannot be empty!");
		}
		if (!deploymentExists(deployment.getName())) {
			throw new IllegalArgumentException(String.format("Deployment with name '%s' not found!", deployment.getName()));
		}
		// Both checks run before the rename request, so the old name must exist and the new one
		// must be free.
		if (deploymentExists(name)) {
			throw new IllegalArgumentException(String.format("Deployment with name '%s' already exists!", name));
		}
		// The server reply is not read.
		con.post("Deployments/renameDeployment", new ParamsMap().put("deploymentName", deployment.getName()).put("name", name));
	}

}
