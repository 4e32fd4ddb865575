package com.talnolio.liverebel.diff.result;

import java.io.Serializable;

/**
 * Diff event with associated effect and description.
 */
public interface Event extends Serializable {

    Level getLevel();

    String getDescription();

    /**
     * The effect text, which may be null.
     */
    String getEffect();
    
    /**
     * Counterpart of this event when the direction of the change is reversed.
     */
    Event getReverse();

}
