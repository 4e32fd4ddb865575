/*
 * Getters for a deployment task's state: its log, and flags for canceled, finished, warnings and
 * errors.
 */
package com.talnolio.liverebel.api.update;

public interface TaskInfo {

    /**
     * Deployment task ID.
     */
    Long getId();

    String getLog();

    boolean isCanceled();

    boolean isFinished();

    boolean isWarnings();

    boolean isErrors();

}
