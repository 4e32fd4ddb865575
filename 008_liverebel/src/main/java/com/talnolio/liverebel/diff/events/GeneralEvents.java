/*
 * Provides the Event constants for generic content differences: directories, archives, resources,
 * configuration and whole classes appearing, changing or disappearing. Every constant is INFO
 * except CHANGED_CONFIGURATION, which is WARNING. Additions stand alone, removals name their
 * addition through reverse, and changes are symmetrical.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.INFO;
import static com.talnolio.liverebel.diff.result.Level.WARNING;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface GeneralEvents {

  public static final Event NEW_DIRECTORY = new EventImpl(INFO, "New directory");
  public static final Event REMOVED_DIRECTORY = new EventImpl(INFO, "Removed directory").reverse(NEW_DIRECTORY);

  public static final Event NEW_ARCHIVE = new EventImpl(INFO, "New archive");
  public static final Event CHANGED_ARCHIVE = new EventImpl(INFO, "Changed archive").symmetrical();
  public static final Event REMOVED_ARCHIVE = new EventImpl(INFO, "Removed archive").reverse(NEW_ARCHIVE);

  public static final Event NEW_RESOURCE = new EventImpl(INFO, "New resource");
  public static final Event CHANGED_RESOURCE = new EventImpl(INFO, "Changed resource").symmetrical();
  /**
   * This has the same symmetrical shape as CHANGED_RESOURCE but is raised to WARNING. It has no
   * new or removed counterpart of its own.
   */
  public static final Event CHANGED_CONFIGURATION = new EventImpl(WARNING, "Changed configuration").symmetrical();
  public static final Event REMOVED_RESOURCE = new EventImpl(INFO, "Removed resource").reverse(NEW_RESOURCE);

  public static final Event NEW_CLASS = new EventImpl(INFO, "New class");
  public static final Event REMOVED_CLASS = new EventImpl(INFO, "Removed class").reverse(NEW_CLASS);


}
