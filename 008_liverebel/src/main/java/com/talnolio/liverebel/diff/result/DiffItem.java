package com.talnolio.liverebel.diff.result;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A node in the diff tree, with events on this element and child items below it.
 */
public interface DiffItem extends Serializable {

    String getPath();
    
    String getFullPath();
    
    void setFullPath(String fullPath);

    ClassElement getElement();

    Direction getDirection();

    Collection<Event> getEvents();

    /**
     * Collection of child diff items (of type {@link DiffItem}).
     */
    List<DiffItem> getChildren();

    /**
     * May be null when nothing above NOP was found.
     */
    Level getMaxLevel();

    /**
     * The same diff with old and new swapped.
     */
    DiffItem getReverse();

    /**
     * Returns a clone of this object with some compatibility elements removed.
     * 
     * @return null
     *          if this diff item doesn't contain any elements of the given extra level and greater
     */
    DiffItem filter(Level extraLevel);

    int getDescriptor();

    String getDescription();
}
