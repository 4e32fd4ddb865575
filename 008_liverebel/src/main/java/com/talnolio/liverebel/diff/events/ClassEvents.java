/*
 * Catalogues the Event constants reported when a class's own declaration differs between two
 * versions: its class version, modifiers, kind, access flags, implemented interfaces and super
 * class. Levels run from INFO for modifier changes to ERROR for kind changes and new interfaces,
 * with REFACTOR used for a renamed super class. Each one-way pair has a single reverse link. The
 * constant declared second, such as CHANGED_INTERFACE_TO_CLASS, points back to the first,
 * CHANGED_CLASS_TO_INTERFACE, so the earlier field is already initialized when the later one is
 * built.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.ERROR;
import static com.talnolio.liverebel.diff.result.Level.INFO;
import static com.talnolio.liverebel.diff.result.Level.REFACTOR;
import static com.talnolio.liverebel.diff.result.Level.WARNING;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface ClassEvents {

  /**
   * symmetrical() takes no partner, unlike reverse(...). It is used for changes that have no
   * separate opposite-direction constant, such as a plain class change or a version change.
   */
  public static final Event CHANGED_CLASS = new EventImpl(INFO, "Changed class").symmetrical();
  public static final Event CHANGED_CLASS_VERSION = new EventImpl(INFO, "Changed class version").symmetrical();

  public static final Event CHANGED_CLASS_VISIBILITY = new EventImpl(INFO, "Changed class visibility").symmetrical();
  public static final Event CHANGED_CLASS_TO_FINAL = new EventImpl(INFO, "Changed class from non-final to final");
  public static final Event CHANGED_CLASS_TO_NONFINAL = new EventImpl(INFO, "Changed class from final to non-final")
      .reverse(CHANGED_CLASS_TO_FINAL);
  public static final Event CHANGED_CLASS_TO_ABSTRACT = new EventImpl(INFO, "Changed class from non-abstract to abstract");
  public static final Event CHANGED_CLASS_TO_NONABSTRACT = new EventImpl(INFO, "Changed class from abstract to non-abstract")
      .reverse(CHANGED_CLASS_TO_ABSTRACT);
  /**
   * The kind matrix covers class, interface, annotation and enum, with an ERROR constant for each
   * of the twelve ordered pairs. The six whose source kind is declared later (interface to class,
   * annotation to class or interface, enum to class, interface or annotation) call reverse on the
   * pair declared before them.
   */
  public static final Event CHANGED_CLASS_TO_INTERFACE = new EventImpl(ERROR, "Changed class to an interface");
  public static final Event CHANGED_CLASS_TO_ANNOTATION = new EventImpl(ERROR, "Changed class to an annotation");
  public static final Event CHANGED_CLASS_TO_ENUM = new EventImpl(ERROR, "Changed class to an enum");

  public static final Event CHANGED_INTERFACE_TO_CLASS = new EventImpl(ERROR, "Changed interface to a class")
      .reverse(CHANGED_CLASS_TO_INTERFACE);
  public static final Event CHANGED_INTERFACE_TO_ANNOTATION = new EventImpl(ERROR, "Changed interface to an annotation");
  public static final Event CHANGED_INTERFACE_TO_ENUM = new EventImpl(ERROR, "Changed interface to an enum");

  public static final Event CHANGED_ANNOTATION_TO_CLASS = new EventImpl(ERROR, "Changed annotation to a class")
      .reverse(CHANGED_CLASS_TO_ANNOTATION);
  public static final Event CHANGED_ANNOTATION_TO_INTERFACE = new EventImpl(ERROR, "Changed annotation to an interface")
      .reverse(CHANGED_INTERFACE_TO_ANNOTATION);
  public static final Event CHANGED_ANNOTATION_TO_ENUM = new EventImpl(ERROR, "Changed annotation to an enum");

  public static final Event CHANGED_ENUM_TO_CLASS = new EventImpl(ERROR, "Changed enum to a class")
      .reverse(CHANGED_CLASS_TO_ENUM);
  public static final Event CHANGED_ENUM_TO_INTERFACE = new EventImpl(ERROR, "Changed enum to an interface")
      .reverse(CHANGED_INTERFACE_TO_ENUM);
  public static final Event CHANGED_ENUM_TO_ANNOTATION = new EventImpl(ERROR, "Changed enum to an annotation")
      .reverse(CHANGED_ANNOTATION_TO_ENUM);

  public static final Event CHANGED_CLASS_FLAGS = new EventImpl(INFO, "Changed class access flags").symmetrical();

  /**
   * Adding an interface is ERROR but removing one (next) is only WARNING. The removal constant
   * repeats the same comment text on itself.
   */
  public static final Event NEW_IMPLEMENTED_INTERFACE = new EventImpl(ERROR, "New implemented interface")
      .comment("The change of implemented interfaces will not be reflected.");

  public static final Event REMOVED_IMPLEMENTED_INTERFACE = new EventImpl(WARNING, "Removed implemented interface")
      .reverse(NEW_IMPLEMENTED_INTERFACE).comment("The change of implemented interfaces will not be reflected.");

  /**
   * The label says "New super class", yet the constant is marked symmetrical and has no reverse
   * counterpart. RENAMED_SUPERCLASS below carries the same comment at REFACTOR level.
   */
  public static final Event CHANGED_SUPERCLASS = new EventImpl(ERROR, "New super class").symmetrical()
      .comment("The change of super class will not be reflected.");

  public static final Event RENAMED_SUPERCLASS = new EventImpl(REFACTOR, "Renamed super class").symmetrical()
      .comment("The change of super class will not be reflected.");

}
