package com.talnolio.liverebel.api.update;

/**
 * Represents update that can be executed.
 */
public interface PreparedUpdate {

	/**
	 * Executes update.
	 */
	Long execute();

}
