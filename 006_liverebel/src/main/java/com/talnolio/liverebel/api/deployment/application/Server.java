/*
 * Read-only view of one server by id, name and type.
 */
package com.talnolio.liverebel.api.deployment.application;

/**
 * Interface representing one server.
 * 
 */
public interface Server {

    Long getId();

    String getName();

    String getType();
}
