/*
 * Members shared by the update stages shown here: the task ID, cancel, and a snapshot of task
 * state.
 */
package com.talnolio.liverebel.api.update;

public interface UpdateContext {
    /**
     * Deployment task ID.
     */
    Long getId();

    UpdateInfo cancel();

    UpdateInfo getTaskInfoSnapshot();
}
