/*
 * Declares Event constants for added, removed and changed static initializers, in variants that
 * share a label but differ in Level and comment. The plain constants state that the initializer
 * will not be invoked, while the _REINIT ones state that it will.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.INFO;
import static com.talnolio.liverebel.diff.result.Level.WARNING;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface ClinitEvents {

  public static final Event NEW_STATIC_INIT = new EventImpl(WARNING, "Added static initializer")
      .comment("The static initializer will not be invoked");
  public static final Event NEW_STATIC_INIT_REINIT = new EventImpl(INFO, "Added static initializer")
      .comment("The static initializer will be invoked");
  public static final Event REMOVED_STATIC_INIT = new EventImpl(INFO, "Removed static initializer").reverse(NEW_STATIC_INIT);
  public static final Event REMOVED_STATIC_INIT_REINIT = new EventImpl(INFO, "Removed static initializer")
      .reverse(NEW_STATIC_INIT_REINIT);

  public static final Event CHANGED_STATIC_INIT = new EventImpl(WARNING, "Changed static initializer").symmetrical()
      .comment("The static initializer will not be reinvoked");
  /**
   * This constant is not symmetrical. The forward change is INFO with a reinvoke comment, and its
   * reverse partner, declared next so the reference is legal, is WARNING with the mirrored
   * comment. CHANGED_STATIC_INIT_REINIT_FULL is the symmetrical INFO case, where both directions
   * reinvoke.
   */
  public static final Event CHANGED_STATIC_INIT_REINIT = new EventImpl(INFO, "Changed static initializer")
      .comment("The static initializer will be reinvoked (but will not be when changing back to the old version)");
  public static final Event CHANGED_STATIC_INIT_REINIT_REVERSED = new EventImpl(WARNING, "Changed static initializer")
      .reverse(CHANGED_STATIC_INIT_REINIT).comment("The static initializer will not be reinvoked (but will be when changing back to the old version)");
  public static final Event CHANGED_STATIC_INIT_REINIT_FULL = new EventImpl(INFO, "Changed static initializer")
      .symmetrical().comment("The static initializer will be reinvoked");
}
