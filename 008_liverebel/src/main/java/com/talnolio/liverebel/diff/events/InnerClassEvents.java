/*
 * Defines Event constants for differences in an inner class's form or supertypes between versions.
 * Switching among method-local, inner and static nested forms is ERROR in every direction.
 * Supertype changes of anonymous and method-local classes are only INFO.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.ERROR;
import static com.talnolio.liverebel.diff.result.Level.INFO;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface InnerClassEvents {

  /**
   * The three forms give six ordered pairs. The three whose opposite direction was declared
   * earlier (inner to local, nested to local, nested to inner) call reverse on it. The
   * first-declared direction of each pair calls nothing.
   */
  public static final Event CHANGED_LOCAL_TO_INNER = new EventImpl(ERROR, "Changed method-local inner class to an inner class");
  public static final Event CHANGED_LOCAL_TO_NESTED = new EventImpl(ERROR, "Changed method-local inner class to a static nested class");

  public static final Event CHANGED_INNER_TO_LOCAL = new EventImpl(ERROR, "Changed inner class to a method-local inner class")
      .reverse(CHANGED_LOCAL_TO_INNER);
  public static final Event CHANGED_INNER_TO_NESTED = new EventImpl(ERROR, "Changed inner class to a static nested class");

  public static final Event CHANGED_NESTED_TO_LOCAL = new EventImpl(ERROR, "Changed static nested class to a method-local inner class")
      .reverse(CHANGED_LOCAL_TO_NESTED);
  public static final Event CHANGED_NESTED_TO_INNER = new EventImpl(ERROR, "Changed static nested class to an inner class")
      .reverse(CHANGED_INNER_TO_NESTED);

  /**
   * Anonymous classes get a symmetrical constant for a changed interface in addition to the
   * new/removed pair. Method-local classes below have only the new/removed pair plus a changed
   * super class.
   */
  public static final Event ANONYMOUS_CHANGED_SUPERCLASS = new EventImpl(INFO, "Anonymous inner class has new super class").symmetrical();
  public static final Event ANONYMOUS_CHANGED_INTERFACE = new EventImpl(INFO, "Anonymous inner class changed the implemented interface").symmetrical();
  public static final Event ANONYMOUS_NEW_INTERFACE = new EventImpl(INFO, "Anonymous inner class has new implemented interface");
  public static final Event ANONYMOUS_REMOVED_INTERFACE = new EventImpl(INFO, "Anonymous inner class has removed an implemented interface")
      .reverse(ANONYMOUS_NEW_INTERFACE);

  public static final Event LOCAL_CHANGED_SUPERCLASS = new EventImpl(INFO, "Method-local inner class has new super class").symmetrical();
  public static final Event LOCAL_NEW_INTERFACE = new EventImpl(INFO, "Method-local inner class has new implemented interface");
  public static final Event LOCAL_REMOVED_INTERFACE = new EventImpl(INFO, "Method-local inner class has removed an implemented interface")
      .reverse(LOCAL_NEW_INTERFACE);

}
