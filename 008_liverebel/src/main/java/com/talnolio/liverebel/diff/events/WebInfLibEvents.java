/*
 * Defines Event constants for libraries that are added, removed or changed between versions, split
 * by whether the library contains liverebel.xml. Events for managed libraries are INFO. Adding an
 * unmanaged library and adding liverebel.xml are ERROR, and the remaining unmanaged cases are
 * WARNING.
 */
package com.talnolio.liverebel.diff.events;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface WebInfLibEvents {

    Event NEW_MANAGED_LIBRARY = new EventImpl(Level.INFO, "New library with liverebel.xml");

    Event REMOVED_MANAGED_LIBRARY = new EventImpl(Level.INFO, "Removed library with liverebel.xml").reverse(NEW_MANAGED_LIBRARY);

    Event NEW_UNMANAGED_LIBRARY = new EventImpl(Level.ERROR, "New library without liverebel.xml").comment("The library will not be added to the class path at runtime.");

    /**
     * A change is symmetrical, so one event covers both directions. There is no counterpart event
     * for changes to a managed library.
     */
    Event CHANGE_UNMANAGED_LIBRARY = new EventImpl(Level.WARNING, "Changed library without liverebel.xml").symmetrical().comment("The changes will not be picked up.");

    Event REMOVED_UNMANAGED_LIBRARY = new EventImpl(Level.WARNING, "Removed library without liverebel.xml").reverse(NEW_UNMANAGED_LIBRARY).comment("The library will not be removed from the class path at runtime.");

    Event CHANGE_LIBRARY_TO_MANAGED = new EventImpl(Level.ERROR, "Added liverebel.xml to library");

    /**
     * This pairs with CHANGE_LIBRARY_TO_MANAGED through reverse, which is why that event is
     * declared first.
     */
    Event CHANGE_LIBRARY_TO_UNMANAGED = new EventImpl(Level.WARNING, "Removed liverebel.xml from library").reverse(CHANGE_LIBRARY_TO_MANAGED);

}
