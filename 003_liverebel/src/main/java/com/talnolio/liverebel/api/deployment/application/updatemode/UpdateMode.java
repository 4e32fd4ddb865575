package com.talnolio.liverebel.api.deployment.application.updatemode;

/**
 * Update mode used when updating applications
 */
public interface UpdateMode {
    /**
     * Get update mode name
     * @return update mode name
     */
    String getName();

    /**
     * Get timeout for instances to close
     * @return timeout in seconds
     */
    int getTimeout();

    /**
     * Sets the timeout of this update mode; negative values are ignored.
     * @param seconds timeout in seconds
     * @return update mode with timeout param
     */
    public UpdateMode withTimeout(int seconds);
    
}
