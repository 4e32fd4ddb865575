package com.talnolio.liverebel.api.update;

/**
 * An update that runs until its next pause.
 */
public interface PausingUpdate extends UpdateContext {
    PausedUpdate waitForPause();
}
