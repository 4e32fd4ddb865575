/*
 * Represents one deployment by its name and reads its data from the server on demand. Each query
 * sends the name as the deploymentName parameter through the shared HttpConnection and turns the
 * JSON reply into objects with the GsonParser. Nothing is cached, so getApplication triggers a
 * full getApplications request each time. The start methods hand this object to the
 * PreparedActionsFactory, which builds the matching action. Two instances are equal when their
 * names match.
 */
package com.talnolio.liverebel.api.deployment;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.deployment.application.Application;
import com.talnolio.liverebel.api.deployment.application.ApplicationFactory;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedActionsFactory;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedAdd;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedMove;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedRelease;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedUndeploy;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.ParamsMap;
import com.google.gson.reflect.TypeToken;
import com.talnolio.liverebel.util.dto.DeploymentApplicationJsonDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link Deployment}.
 */
class DeploymentImpl implements Deployment {

	private final String name;
	
	private final HttpConnection con;
	
	private final GsonParser parser;
	
	private final PreparedActionsFactory preparedActionsFactory;

	public DeploymentImpl(String name, HttpConnection con, GsonParser parser, PreparedActionsFactory preparedActionsFactory) {
		this.name = name;
		this.con = con;
		this.parser = parser;
		this.preparedActionsFactory = preparedActionsFactory;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public Map<String, Application> getApplications() {
		String response = con.get("Deployments/getDeploymentApps", new ParamsMap().put("deploymentName", name));
		// The type token keeps the list's element type so Gson can build DTOs; a null parse result
		// falls through to the empty map below.
		List<DeploymentApplicationJsonDto> deploymentApps = parser.fromJson(response, new TypeToken<List<DeploymentApplicationJsonDto>>(){}.getType());
		if (deploymentApps != null) {
			Map<String, Application> result = new HashMap<String, Application>(deploymentApps.size());
			for (DeploymentApplicationJsonDto deploymentApp : deploymentApps) {
				// Keyed by appId; if two entries share an id, the later one replaces the earlier.
				result.put(deploymentApp.appId, ApplicationFactory.newApplication(deploymentApp));
			}
			return Collections.unmodifiableMap(result);
		}
		return Collections.emptyMap();
	}

	@Override
	public Application getApplication(String appId) {
		if (appId == null) {
			throw new IllegalArgumentException("appId cannot be null");
		}

		Map<String, Application> apps = getApplications();

		// An id not present in the deployment gives null rather than an exception.
		if (!apps.containsKey(appId)) {
			return null;
		}

		return apps.get(appId);
	}

	@Override
	public PreparedRelease startRelease() {
		return preparedActionsFactory.newRelease(this);
	}

	@Override
	public PreparedUndeploy startUndeploy() {
		return preparedActionsFactory.newUndeploy(this);
	}

	@Override
	public PreparedMove startMove(Deployment target) {
		return preparedActionsFactory.newMove(this, target);
	}

	@Override
	public PreparedAdd startAddingApps() {
		return preparedActionsFactory.newAdd(this);
	}

	@Override
	public DeploymentOption getDeploymentOption(String appId) {
		// The reply is read straight into a DeploymentOptionImpl, so only its chosenVirtualHost
		// field is filled.
		String response = con.get("Deployments/getDeploymentOption", new ParamsMap().put("deploymentName", name).put("appId", appId));
		return parser.fromJson(response, DeploymentOptionImpl.class);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Only objects of exactly this class can be equal, and the name alone decides, matching
		// hashCode below.
		if (o == null || getClass() != o.getClass()) return false;

		Deployment that = (Deployment) o;
		return name.equals(that.getName());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

}
