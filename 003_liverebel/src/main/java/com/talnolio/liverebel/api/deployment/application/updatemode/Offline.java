/*
 * Update mode contract named OFFLINE that exposes a timeout in seconds.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

public interface Offline extends UpdateMode {

    public static final String NAME = "OFFLINE";

    public int getTimeout();
}
