package com.talnolio.liverebel.api.update;

/**
 * Adds a pausing variant to a plain executable update.
 */
public interface PreparedPausableUpdate extends PreparedUpdate {

	/**
	 * Executes update in pause mode.
	 */
	PausedUpdate executeWithPause();

	RunningUpdate start();

	PausingUpdate startWithPause();
}
