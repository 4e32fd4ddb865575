/*
 * Update mode contract for the ROLLING_UPDATE name, redeclaring getTimeout from UpdateMode.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

public interface RollingUpdate extends UpdateMode {

    public static final String NAME = "ROLLING_UPDATE";

    public int getTimeout();
}
