package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.LiveApplicationUtil;

import java.util.List;

/**
 * Interface representing one application with same structure installed on servers to be added to a deployment or list of applications.
 * Provides information about its version, modules and servers.
 */
public interface Application {

    /**
     * @return application ID.
     */
    String getId();

    /**
     * @return version for this application with information about modules and servers application resides on
     */
    Version getVersion();

    /**
     * @return type of the application
     */
    LiveApplicationUtil.ApplicationType getType();

    /**
     * @return servers to be updated for this application
     */
    List<Server> getServers();

    /**
     * @return database module details
     */
    DatabaseModule getDatabaseModule();

    /**
     * @return static content module details
     */
    StaticContentModule getStaticContentModule();

    /**
     * @return application context-path
     */
    String getPath();

    /**
     * @return the custom destination filename.
     *         This is used in specialized cases only during deployment.
     *         Normally it should be null.
     */
    String getDestFileName();

    /**
     * @return the name of virtual host this application resides in
     */
    String getVirtualHostName();
}
