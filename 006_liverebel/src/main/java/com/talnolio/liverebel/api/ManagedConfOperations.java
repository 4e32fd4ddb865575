package com.talnolio.liverebel.api;

/**
 * Reading and writing managed configuration properties.
 */
public interface ManagedConfOperations extends ManagedConfGetOperations, ManagedConfSetOperations {
}
