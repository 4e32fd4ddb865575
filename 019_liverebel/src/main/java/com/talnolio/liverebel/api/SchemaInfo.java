/*
 * Read-only view of one database schema, as returned by getAllDatabaseSchemas keyed by its ID.
 */
package com.talnolio.liverebel.api;

public interface SchemaInfo {

    public Long getId();

    public String getName();

    public Long getDbServerId();

    public String getJdbcUrl();
}
