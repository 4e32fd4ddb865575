package com.talnolio.liverebel.api.update;

import java.util.Collection;

/**
 * Setters return the same object so calls can be chained before execute.
 */
public interface ConfigurableUpdate extends PreparedPausableUpdate {

	/**
	 * Sets the target server for the update.
	 */
	ConfigurableUpdate on(String serverId);
	
	/**
	 * Sets the target servers for the update.
	 */
	ConfigurableUpdate on(Collection<String> serverIds);
	
	/**
	 * Sets the maximum time, in seconds, to wait for currently processed requests to finish
	 * before switching the active version.
	 */
	ConfigurableUpdate waitForRequestsToFinish(int seconds);
}
