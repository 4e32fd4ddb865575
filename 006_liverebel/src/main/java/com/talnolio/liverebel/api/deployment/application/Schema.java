/*
 * Read-only view of a database schema reference; depending on how it was built, only some ids and
 * names are set and the rest are null.
 */
package com.talnolio.liverebel.api.deployment.application;

/**
 * Interface representing a schema in a database server. Provides information about database server id and name and target server id to run database updates on.
 * 
 */
public interface Schema {

    Long getId();

    String getName();

    Long getTargetServerId();

    Long getDatabaseServerId();

    String getDatabaseServerName();

}
