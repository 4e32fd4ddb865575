/*
 * Task status plus a paused flag, returned by waitFor(), cancel() and getTaskInfoSnapshot().
 */
package com.talnolio.liverebel.api.update;

public interface UpdateInfo extends TaskInfo {

    boolean isPaused();

}
