/*
 * Defines shared Event constants describing how a library differs between two versions, split by
 * whether it carries the descriptor file named in the labels. Each constant is an EventImpl built
 * from a Level and a label, then optionally given a comment text, marked symmetrical, or linked
 * through reverse(...) to a counterpart constant. A reverse link always names a constant declared
 * earlier, because an interface field initializer may not use a later field by its simple name.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.ERROR;
import static com.talnolio.liverebel.diff.result.Level.INFO;
import static com.talnolio.liverebel.diff.result.Level.WARNING;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface AppInfLibEvents {

  public static final Event NEW_MANAGED_LIBRARY = new EventImpl(ERROR, "New library with liverebel.xml")
      .comment("The library will not be added to the class path at runtime.");
  public static final Event REMOVED_MANAGED_LIBRARY = new EventImpl(INFO, "Removed library with liverebel.xml")
      .reverse(NEW_MANAGED_LIBRARY);

  public static final Event NEW_UNMANAGED_LIBRARY = new EventImpl(ERROR, "New library without liverebel.xml")
      .comment("The library will not be added to the class path at runtime.");
  public static final Event CHANGE_UNMANAGED_LIBRARY = new EventImpl(WARNING, "Changed library without liverebel.xml")
      .symmetrical().comment("The changes will not be picked up.");
  public static final Event REMOVED_UNMANAGED_LIBRARY = new EventImpl(INFO, "Removed library without liverebel.xml")
      .reverse(NEW_UNMANAGED_LIBRARY);

  /**
   * Adding the descriptor to an existing library is ERROR, while removing it (next) is only
   * WARNING, and the two are tied through reverse.
   */
  public static final Event CHANGE_LIBRARY_TO_MANAGED = new EventImpl(ERROR, "Added liverebel.xml to library")
      .comment("The library will not be managed by LiveRebel.");
  public static final Event CHANGE_LIBRARY_TO_UNMANAGED = new EventImpl(WARNING, "Removed liverebel.xml from library")
      .comment("The library will be still managed by LiveRebel.").reverse(CHANGE_LIBRARY_TO_MANAGED);
}
