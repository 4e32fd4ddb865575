/*
 * Holds a chosen virtual host; DeploymentImpl fills it by parsing the server's JSON reply straight
 * into this class.
 */
package com.talnolio.liverebel.api.deployment;

/**
 * Default implementation of {@link DeploymentOption}
 */
class DeploymentOptionImpl implements DeploymentOption {

	private final String chosenVirtualHost;

	public DeploymentOptionImpl(String chosenVirtualHost) {
		this.chosenVirtualHost = chosenVirtualHost;
	}

	@Override
	public String getChosenVirtualHost() {
		return chosenVirtualHost;
	}

}
