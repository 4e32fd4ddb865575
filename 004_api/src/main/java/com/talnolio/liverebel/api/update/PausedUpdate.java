package com.talnolio.liverebel.api.update;

/**
 * Obtained only from a pausable update that the server confirmed as paused.
 */
public interface PausedUpdate {

	/**
	 * Unique identifier of paused update.
	 */
	public Long getId();
	
	/**
	 * Resumes the paused update.
	 */
	public void resume();
	
	/**
	 * Cancels the paused update.
	 */
	public void cancel();
}
