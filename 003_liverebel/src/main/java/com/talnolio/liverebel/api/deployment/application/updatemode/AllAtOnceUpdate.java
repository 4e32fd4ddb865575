/*
 * Update mode contract whose name constant is ALL_AT_ONCE_UPDATE and which exposes a timeout.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

public interface AllAtOnceUpdate extends UpdateMode {

    public static final String NAME = "ALL_AT_ONCE_UPDATE";

    public int getTimeout();
}
