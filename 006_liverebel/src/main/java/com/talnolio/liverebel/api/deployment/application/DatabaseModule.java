package com.talnolio.liverebel.api.deployment.application;

import java.util.List;

/**
 * Database module interface containing information about Schema to which database updates will be run for this application.
 * 
 */
public interface DatabaseModule extends Module {

    /**
     * 
     * @deprecated use {@link #getSchemas()} instead
     * @return the only {@linkplain Schema}
     */
    @Deprecated
    Schema getSchema();

    /**
     * @return schemas
     */
    List<Schema> getSchemas();

    /**
     * @return defaultSchemaName (optional)
     */
    String getDefaultSchemaName();

}
